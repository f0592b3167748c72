/*
 * Immutable location evidence of a numbered kind whose fields are all optional, built from a
 * chosen point or from a weather snapshot. Kind 2 coordinates are rounded to six decimals on
 * construction. conflictsWith decides whether two pieces of evidence disagree, and mergeWith fills
 * missing fields from agreeing evidence, returning one side whole when they disagree or their
 * kinds differ.
 */
package app.notch;

import java.util.Locale;

/**
 * 覆盖层地点证据。
 */
public final class LocationEvidence {

    public final int kind;
    public final String label;
    public final Double latitude;
    public final Double longitude;
    public final String title;
    public final String subtitle;
    public final boolean approximate;
    public final Float accuracy;
    public final AdminRegionPair provenance;

    public LocationEvidence(
            int kind,
            String label,
            Double latitude,
            Double longitude,
            String title,
            String subtitle,
            boolean approximate,
            Float accuracy,
            AdminRegionPair provenance) {
        // Kind 0 is rejected: throw null raises a NullPointerException.
        if (kind == 0) {
            throw null;
        }
        this.kind = kind;
        this.label = label;
        this.latitude = kind == 2 ? normalizeCoordinate(latitude) : latitude;
        this.longitude = kind == 2 ? normalizeCoordinate(longitude) : longitude;
        this.title = title;
        this.subtitle = subtitle;
        this.approximate = approximate;
        this.accuracy = accuracy;
        this.provenance = provenance;
    }

    public static LocationEvidence selectedLocation(
            double latitude,
            double longitude,
            float accuracyMeters) {
        // NaN, infinite or negative accuracy fails here, as does any pair that
        // CurrentWeather.isValidCoordinate rejects.
        if (!CurrentWeather.isValidCoordinate(latitude, longitude)
                || !Float.isFinite(accuracyMeters)
                || accuracyMeters < 0f) {
            throw new IllegalArgumentException("Invalid selected location evidence");
        }
        return new LocationEvidence(
                2,
                null,
                latitude,
                longitude,
                null,
                null,
                false,
                accuracyMeters,
                null
        );
    }

    /**
     * Kind 1 keeps the snapshot label; every other kind keeps the region name instead (as subtitle:
     * the snapshot holds no region codes to build a provenance pair from).
     */
    public static LocationEvidence fromSnapshot(CurrentWeather snapshot) {
        if (snapshot.locationSource == 1) {
            return new LocationEvidence(1, snapshot.cityName, snapshot.latitude, snapshot.longitude,
                    null, null, false, null, null);
        }
        return new LocationEvidence(snapshot.locationSource, null, snapshot.latitude, snapshot.longitude,
                null, snapshot.regionName, false, null, null);
    }

    public static String formatCoordinate(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the default locale is, e.g. 1.5
        // becomes "1.500000".
        return String.format(Locale.US, "%.6f", value);
    }

    public LocationEvidence mergeWith(LocationEvidence authority) {
        // Conflicting evidence is never merged; this instance is returned unchanged.
        if (authority == null || conflictsWith(authority)) {
            return this;
        }
        // Differing kinds get here only when this is approximate, since conflictsWith reports a
        // conflict otherwise; the other evidence then replaces this one.
        if (kind != authority.kind && approximate) {
            return authority;
        }
        // Same kind: each null field is taken from the authority, and the result stays approximate
        // only if both sides are.
        return new LocationEvidence(
                kind,
                label != null ? label : authority.label,
                latitude != null ? latitude : authority.latitude,
                longitude != null ? longitude : authority.longitude,
                title != null ? title : authority.title,
                subtitle != null ? subtitle : authority.subtitle,
                approximate && authority.approximate,
                accuracy != null ? accuracy : authority.accuracy,
                provenance != null ? provenance : authority.provenance
        );
    }

    public boolean conflictsWith(LocationEvidence authority) {
        if (authority == null) {
            return false;
        }
        // Across kinds, only approximate evidence tolerates the other side.
        if (kind != authority.kind) {
            return !approximate;
        }

        // && binds tighter than ||, so provenance counts only when both sides have one; each other
        // field conflicts only when both values are non-null and unequal.
        return differs(label, authority.label)
                || provenance != null
                && authority.provenance != null
                && !provenance.isSameAs(authority.provenance)
                || differs(latitude, authority.latitude)
                || differs(longitude, authority.longitude)
                || differs(title, authority.title)
                || differs(subtitle, authority.subtitle);
    }

    public static boolean differs(Object local, Object authority) {
        // A null on either side never counts as a difference.
        return local != null && authority != null && !local.equals(authority);
    }

    // rounds to six decimals and turns -0.0 into 0.0
    private static Double normalizeCoordinate(Double value) {
        if (value == null) {
            return null;
        }
        // Example: 12.3456789 formats to "12.345679" and parses back as 12.345679.
        double rounded = Double.parseDouble(String.format(Locale.US, "%.6f", value));
        // -0.0 == 0.0 is true, so a tiny negative such as -0.0000001, which parses as -0.0, comes
        // back as positive zero; Double.equals would otherwise treat the two zeros as different in
        // differs.
        if (rounded == 0.0d) {
            return 0.0d;
        }
        return rounded;
    }
}
