/*
 * Click handler for three weather setting rows, chosen by mode: 0 is the temperature unit, 1 the
 * 12/24-hour time, and any other value the small appearance. Each branch dismisses any dialog held
 * in the presenter's pending slot and reads the current choice from the SharedPreferences reached
 * through the presenter's shared WeatherSettingsController. It then shows a choice dialog whose
 * result goes to a WeatherSettingConsumer and stores that dialog back into pending.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Objects;

public final class WeatherSettingsClickListener implements View.OnClickListener {
    /**
     * The consumer code passed differs from the mode: mode 0 uses 2, mode 1 uses 0, and other
     * modes use 1.
     */
    public final int mode;
    public final Activity activity;
    public final SingleNotifPresenter holder;

    public WeatherSettingsClickListener(SingleNotifPresenter holder, Activity activity, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0 -> {
                SingleNotifPresenter holder = this.holder;
                // Dismissing first and clearing pending means a second click replaces the earlier
                // dialog instead of stacking another.
                Dialog dialog = (Dialog) holder.pending;
                if (dialog != null) {
                    dialog.dismiss();
                }
                holder.pending = null;
                WeatherSettingsController controller = (WeatherSettingsController) holder.sharedCache;
                controller.getClass();
                WeatherSettingsController.requireMainThread();
                // A missing key reads as 0, the value of the celsius option.
                int selectedIndex = ((SharedPreferences) controller.prefsHolder.target).getInt("weather_temperature_format", 0);
                WeatherSettingsController controller2 = (WeatherSettingsController) holder.sharedCache;
                Objects.requireNonNull(controller2);
                WeatherSettingConsumer pref = new WeatherSettingConsumer(controller2, 2);
                String[] labelKeys = {"celsius", "fahrenheit"};
                String[] iconKeys = {"celsiusImg", "fahrenheitImg"};
                // Option values follow the label order: celsius 0, fahrenheit 1.
                int[] selectedValues = {0, 1};
                holder.pending = CompatHelper.showPermissionDialog(this.activity, "dialog_weather_temperature_formate", selectedIndex, pref, labelKeys, iconKeys, selectedValues);
            }
            case 1 -> {
                SingleNotifPresenter holder2 = this.holder;
                Dialog dialog2 = (Dialog) holder2.pending;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                holder2.pending = null;
                WeatherSettingsController controller3 = (WeatherSettingsController) holder2.sharedCache;
                controller3.getClass();
                WeatherSettingsController.requireMainThread();
                // Defaults to 0 when unset, matching the hours12 option.
                int selectedIndex2 = ((SharedPreferences) controller3.prefsHolder.target).getInt("weather_time_12_24_format", 0);
                WeatherSettingsController controller4 = (WeatherSettingsController) holder2.sharedCache;
                Objects.requireNonNull(controller4);
                WeatherSettingConsumer pref2 = new WeatherSettingConsumer(controller4, 0);
                String[] labelKeys2 = {"hours12", "hours24"};
                String[] iconKeys2 = {"hours12Img", "hours24Img"};
                int[] selectedValues2 = {0, 1};
                holder2.pending = CompatHelper.showPermissionDialog(this.activity, "dialog_weather_time_formate", selectedIndex2, pref2, labelKeys2, iconKeys2, selectedValues2);
            }
            default -> {
                SingleNotifPresenter holder3 = this.holder;
                Dialog dialog3 = (Dialog) holder3.pending;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                holder3.pending = null;
                WeatherSettingsController controller5 = (WeatherSettingsController) holder3.sharedCache;
                controller5.getClass();
                WeatherSettingsController.requireMainThread();
                // Unset reads as 1, the value of the first option, iconTempe.
                int selectedIndex3 = ((SharedPreferences) controller5.prefsHolder.target).getInt("weather_small_appearance", 1);
                WeatherSettingsController controller6 = (WeatherSettingsController) holder3.sharedCache;
                Objects.requireNonNull(controller6);
                WeatherSettingConsumer pref3 = new WeatherSettingConsumer(controller6, 1);
                String[] labelKeys3 = {"iconTempe", "icon", "temperature"};
                String[] iconKeys3 = {"iconTempeImg", "iconImg", "temperatureImg"};
                // Values are not in label order: iconTempe 1, icon 0, temperature 2, so a stored 2
                // corresponds to the third option.
                int[] selectedValues3 = {1, 0, 2};
                // The returned dialog is kept so the next click can dismiss it.
                holder3.pending = CompatHelper.showPermissionDialog(this.activity, "dialog_weather_appearance", selectedIndex3, pref3, labelKeys3, iconKeys3, selectedValues3);
            }
        }
    }
}
