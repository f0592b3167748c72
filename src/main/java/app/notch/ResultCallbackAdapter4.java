package app.notch;

/**
 * The weather switches. Kind 0, weather in the notch, turns on only through the network and
 * feature check and turns off directly. Kinds 1 to 4 store small-notch weather, lock screen
 * weather, the refresh icon and hide-when-idle; the switches' preference listener refreshes them.
 */
public final class ResultCallbackAdapter4 implements SwitchChangeListener {
    public final WeatherSwitches switches;
    public final int kind;

    public ResultCallbackAdapter4(WeatherSwitches switches, int kind) {
        this.switches = switches;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(boolean checked) {
        WeatherSwitches switches = this.switches;
        WeatherSwitches.ensureMainThread();
        if (!switches.isActiveOnScreen()) {
            return;
        }
        String key;
        switch (kind) {
            case 0:
                if (checked) {
                    switches.checkNetworkAndNotify();
                } else {
                    switches.setWeatherInNotch(false);
                }
                return;
            case 1:
                key = "key_is_small_notch_weather_enabled";
                break;
            case 2:
                key = "key_weather_in_lock_screen";
                break;
            case 3:
                key = "key_show_weather_refresh_icon";
                break;
            default:
                key = "cook_hide_idle_weather";
                break;
        }
        switches.prefs.edit().putBoolean(key, checked).apply();
    }
}
