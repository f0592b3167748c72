package app.notch;

import android.view.View;

/**
 * The small weather animation choice: index 0 selects the animated (Lottie) icon, index 1 the
 * still one. The preference listener of the switches then refreshes the radio images.
 */
public final class SwitchesClickListener implements View.OnClickListener {
    public final WeatherSwitches switches;
    public final int index;

    public SwitchesClickListener(WeatherSwitches switches, int index) {
        this.switches = switches;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        WeatherSwitches switches = this.switches;
        WeatherSwitches.ensureMainThread();
        if (switches.closed) {
            return;
        }
        switches.prefs.edit().putBoolean("key_small_weather_lottie", index == 0).apply();
    }
}
