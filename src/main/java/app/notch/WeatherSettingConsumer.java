/*
 * Stores one weather display option from an int value and then refreshes the views. The kind picks
 * the preference key: 0 is the 12/24-hour format, 1 is the small appearance, and anything else is
 * the temperature format.
 */
package app.notch;

import java.util.function.IntConsumer;

public final class WeatherSettingConsumer implements IntConsumer {
    public final int kind;
    public final WeatherSettingsController owner;

    public WeatherSettingConsumer(WeatherSettingsController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(int value) {
        switch (kind) {
            case 0: {
                WeatherSettingsController controller = this.owner;
                controller.getClass();
                // Each branch asserts the main thread first. It then writes and refreshes only if
                // canRefresh is true; otherwise the value is dropped.
                WeatherSettingsController.requireMainThread();
                if (controller.canRefresh()) {
                    controller.prefsHolder.setWeatherOption("weather_time_12_24_format", value, 1);
                    controller.updateViews();
                }
                break;
            }
            case 1: {
                WeatherSettingsController controller = this.owner;
                controller.getClass();
                WeatherSettingsController.requireMainThread();
                if (controller.canRefresh()) {
                    controller.prefsHolder.setWeatherOption("weather_small_appearance", value, 2);
                    controller.updateViews();
                }
                break;
            }
            // Every kind other than 0 and 1 lands here, so an unexpected kind writes the
            // temperature format.
            default: {
                WeatherSettingsController controller = this.owner;
                controller.getClass();
                WeatherSettingsController.requireMainThread();
                if (controller.canRefresh()) {
                    controller.prefsHolder.setWeatherOption("weather_temperature_format", value, 1);
                    controller.updateViews();
                }
                break;
            }
        }
    }
}
