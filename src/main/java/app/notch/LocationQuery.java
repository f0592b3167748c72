package app.notch;

/**
 * A place to fetch weather for: coordinates, the names found for them, how the place was chosen
 * (as CurrentWeather.locationSource: 2 manual city, 3 device location) and the key the weather is
 * stored under.
 */
public final class LocationQuery {
    public final double latitude;
    public final double longitude;
    public final String cityName;
    public final String regionName;
    public final int locationKind;
    public final String address;
    public final String fallbackKey;

    public LocationQuery(double latitude, double longitude, String cityName, String regionName,
                         int locationKind, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityName = cityName;
        this.regionName = regionName;
        this.locationKind = locationKind;
        this.address = address;
        this.fallbackKey = LocationEvidence.formatCoordinate(latitude) + ","
                + LocationEvidence.formatCoordinate(longitude);
    }
}
