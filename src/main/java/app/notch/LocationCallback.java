package app.notch;

import android.Manifest;

import androidx.activity.result.ActivityResultCallback;

import cook.weather.CookWeatherLocationFlow;

import java.util.Map;

/**
 * The weather settings' current-location switch and the answer to its permission request. Turning
 * the switch on needs a location permission and the system location switch; the stored
 * key_weather_auto_detect changes only when both are there, and the switch is redrawn from it.
 */
public final class LocationCallback implements ActivityResultCallback<Object>, SwitchChangeListener {
    public final WeatherSettingsController controller;

    public LocationCallback(WeatherSettingsController controller) {
        this.controller = controller;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        WeatherSettingsController controller = this.controller;
        WeatherSettingsController.requireMainThread();
        if (controller.closed) return;
        if (!checked) {
            controller.prefsHolder.setAutoDetectWeather(false);
        } else if (CookWeatherLocationFlow.hasPermission(controller.activity)) {
            enableIfLocationOn();
        } else if (controller.locationHandle != null) {
            // The answer comes back through onActivityResult; until then the stored value stays.
            controller.locationHandle.launch(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION});
        }
        controller.updateViews();
    }

    /** The result of RequestMultiplePermissions: permission name to granted. */
    @Override
    public void onActivityResult(Object result) {
        WeatherSettingsController controller = this.controller;
        WeatherSettingsController.requireMainThread();
        if (controller.closed) return;
        // Either permission is enough, as in CookWeatherLocationFlow.hasPermission.
        boolean granted = false;
        if (result instanceof Map) {
            for (Object value : ((Map<?, ?>) result).values()) {
                if (Boolean.TRUE.equals(value)) {
                    granted = true;
                    break;
                }
            }
        }
        if (granted) {
            enableIfLocationOn();
        } else {
            CookWeatherLocationFlow.showPermissionDenied(controller.activity);
        }
        controller.updateViews();
    }

    private void enableIfLocationOn() {
        if (controller.isLocationEnabled()) {
            controller.prefsHolder.setAutoDetectWeather(true);
        } else {
            controller.promptLocationSettings();
        }
    }
}
