package app.notch;

import com.telrevia.cook.R;

/**
 * Resources of the forecast icon kinds 1 to 24 that WeatherIcons resolves: the small icon and its
 * label. Kinds 3 and 4 are the clear hours at sunrise and sunset; 10 and 24 a likely shower by day
 * and by night.
 */
public final class WeatherIconRes {
    private WeatherIconRes() {
    }

    public static int drawableOf(int kind) {
        switch (kind) {
            case 1:
                return R.drawable.ic_weather_small_clear_day;
            case 2:
                return R.drawable.ic_weather_small_clear_night;
            case 3:
            case 4:
                return R.drawable.ic_weather_small_horizon;
            case 5:
                return R.drawable.ic_weather_small_mostly_clear_day;
            case 6:
                return R.drawable.ic_weather_small_mostly_clear_night;
            case 7:
                return R.drawable.ic_weather_small_mostly_cloudy_day;
            case 8:
                return R.drawable.ic_weather_small_mostly_cloudy_night;
            case 9:
                return R.drawable.ic_weather_small_cloudy;
            case 10:
            case 12:
            case 13:
            case 24:
                return R.drawable.ic_weather_small_scattered_rain;
            case 11:
                return R.drawable.ic_weather_small_rain_shower;
            case 14:
                return R.drawable.ic_weather_small_heavy_rain_shower;
            case 15:
                return R.drawable.ic_weather_small_light_snow;
            case 16:
            case 17:
                return R.drawable.ic_weather_small_scattered_snow;
            case 18:
                return R.drawable.ic_weather_small_heavy_snow_shower;
            case 19:
                return R.drawable.ic_weather_small_rain_and_snow;
            case 20:
                return R.drawable.ic_weather_small_thunder_storm;
            case 21:
                return R.drawable.ic_weather_small_hail_shower;
            case 22:
                return R.drawable.ic_weather_small_fog;
            case 23:
                return R.drawable.ic_weather_small_depositing_rime_fog;
            default:
                throw new IllegalArgumentException("Unknown weather icon kind " + kind);
        }
    }

    public static int labelOf(int kind) {
        switch (kind) {
            case 1:
            case 2:
                return R.string.weather_clear;
            case 3:
                return R.string.weather_clear_morning;
            case 4:
                return R.string.weather_clear_evening;
            case 5:
            case 6:
                return R.string.weather_partly_cloudy;
            case 7:
            case 8:
                return R.string.weather_mostly_cloudy;
            case 9:
                return R.string.weather_cloudy;
            case 10:
            case 13:
            case 24:
                return R.string.weather_scattered_showers;
            case 11:
                return R.string.weather_rain;
            case 12:
                return R.string.weather_light_rain;
            case 14:
                return R.string.weather_heavy_rain;
            case 15:
                return R.string.weather_light_snow;
            case 16:
                return R.string.weather_moderate_snow;
            case 17:
                return R.string.weather_snow_showers;
            case 18:
                return R.string.weather_heavy_snow;
            case 19:
                return R.string.weather_rain_and_snow;
            case 20:
                return R.string.weather_thunderstorm;
            case 21:
                return R.string.weather_hail_showers;
            case 22:
                return R.string.weather_fog;
            case 23:
                return R.string.weather_freezing_fog;
            default:
                throw new IllegalArgumentException("Unknown weather icon kind " + kind);
        }
    }
}
