package app.notch;

/**
 * The current weather of one place, as the island shows it and the scoped snapshot stores it.
 * provider: 1 the Xiaomi provider, 2 Open-Meteo. locationSource: 1 OEM, 2 manual city, 3 GPS,
 * 4 stale GPS, 5 the last successful fetch.
 */
public final class CurrentWeather {
    public final String cityName;
    public final String regionName;
    public final Double latitude;
    public final Double longitude;
    public final double temperature;
    /** WMO weather code (0..99), null when unknown. */
    public final Integer weatherCode;
    public final Boolean daytime;
    public final int provider;
    public final int locationSource;
    public final long fetchedAt;
    /** Local date-time of the reading, ISO-8601. */
    public final String updatedAt;
    /** The provider's condition key (CLOUDY, RAIN...), null when it gave none. */
    public final String iconName;
    /** 1 when iconName is a partly-cloudy key, else 0; read where no weather code was given. */
    public final int cloudState;
    public final Long observedAt;
    public final Double visibility;
    public final String timezone;
    public final WeatherForecast forecast;
    /** True when this is fallback data rather than a fresh reading for the place. */
    public final boolean fallback;
    /** The street address found for the place, null when none was found. */
    public final String address;
    /** Wind speed at 10 m, in windSpeedUnit; null when the provider gave none. */
    public final Double windSpeed;
    public final String windSpeedUnit;
    /** The key this reading is stored under (the place's coordinates), null until set. */
    public final String locationKey;

    public CurrentWeather(String cityName, String regionName, Double latitude, Double longitude,
                          double temperature, Integer weatherCode, Boolean daytime, int provider,
                          int locationSource, long fetchedAt, String updatedAt, String iconName,
                          Long observedAt, Double visibility, String timezone,
                          WeatherForecast forecast, boolean fallback) {
        this(cityName, regionName, latitude, longitude, temperature, weatherCode, daytime, provider,
                locationSource, fetchedAt, updatedAt, iconName, observedAt, visibility, timezone,
                forecast, fallback, null, null, null, null);
    }

    public CurrentWeather(String cityName, String regionName, Double latitude, Double longitude,
                          double temperature, Integer weatherCode, Boolean daytime, int provider,
                          int locationSource, long fetchedAt, String updatedAt, String iconName,
                          Long observedAt, Double visibility, String timezone,
                          WeatherForecast forecast, boolean fallback, String address,
                          Double windSpeed, String windSpeedUnit, String locationKey) {
        this.cityName = cityName;
        this.regionName = regionName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.daytime = daytime;
        this.provider = provider;
        this.locationSource = locationSource;
        this.fetchedAt = fetchedAt;
        this.updatedAt = updatedAt;
        this.iconName = iconName;
        this.cloudState = iconName != null && iconName.startsWith("PARTLY_CLOUDY") ? 1 : 0;
        this.observedAt = observedAt;
        this.visibility = visibility;
        this.timezone = timezone;
        this.forecast = forecast;
        this.fallback = fallback;
        this.address = address;
        this.windSpeed = windSpeed;
        this.windSpeedUnit = windSpeedUnit;
        this.locationKey = locationKey;
    }

    /** A copy of this reading stored under the given key. */
    public CurrentWeather withLocationKey(String key) {
        return new CurrentWeather(cityName, regionName, latitude, longitude, temperature, weatherCode,
                daytime, provider, locationSource, fetchedAt, updatedAt, iconName, observedAt,
                visibility, timezone, forecast, fallback, address, windSpeed, windSpeedUnit, key);
    }

    /** A finite latitude within ±90 and longitude within ±180. */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return Double.isFinite(latitude) && Double.isFinite(longitude)
                && Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0;
    }

    public static boolean isValidPair(Double latitude, Double longitude) {
        return latitude != null && longitude != null && isValidCoordinate(latitude, longitude);
    }

    /**
     * Whether the reading is by day: the provider's day flag, or without one the clock (06:00 to
     * 19:00 is day).
     */
    public boolean isDaytime() {
        if (daytime != null) {
            return daytime;
        }
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 19;
    }

    public String conditionKey() {
        return iconName;
    }
}
