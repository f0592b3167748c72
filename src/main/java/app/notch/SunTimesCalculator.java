/*
 * Computes the sunrise and sunset around a given time for a place, in epoch milliseconds, and
 * whether the sun is up at that time. Results go into mutable fields, so a shared instance holds
 * only the last call's answers.
 */
package app.notch;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public final class SunTimesCalculator{

    /**
     * Static slot not assigned in this class.
     */
    public static SunTimesCalculator instance;

    public long sunset;
    public long sunrise;
    // 0 while the sun is up, 1 otherwise
    public int state;

    // Sunrise and sunset in epoch millis for the given latitude, longitude and time;
    // both are -1 when the sun does not rise or set on that day.
    public final void calculate(double lat, double lng, long time){
        // Fractional days since the reference instant 946728000000 ms, the same base used to
        // convert back below.
        float j2000 = (time - 946728000000L) / 8.64E7f;
        float meanAnomaly = 0.01720197f * j2000 + 6.24006f;
        double anomaly = meanAnomaly + sin(meanAnomaly) * 0.03341960161924362 +
                sin(2.0f * meanAnomaly) * 3.4906598739326E-4 +
                sin(3.0f * meanAnomaly) * 5.236000106378924E-6;
        double eclipticLongitude = anomaly + 1.796593063 + PI;
        double lngOffset = -lng / 360.0;
        double jstar = Math.round(j2000 - 0.0009f - lngOffset) + 0.0009f + lngOffset;
        double jTransit = jstar + sin(meanAnomaly) * 0.0053 + sin(2.0 * eclipticLongitude) * -0.0069;
        double delta = asin(sin(eclipticLongitude) * sin(0.4092797040939331));
        double phi = 0.01745329238474369 * lat;
        double w0 = -0.10471975803375244;
        double cosw0 = (sin(w0) - sin(phi) * sin(delta)) / (cos(phi) * cos(delta));
        // cosw0 at or above 1 gives state 1 with no times; at or below -1 gives state 0, also with
        // no times.
        if (cosw0 >= 1.0){
            state = 1;
            sunset = -1L;
            sunrise = -1L;
            return;
        } else if (cosw0 <= -1.0) {
            state = 0;
            sunset = -1L;
            sunrise = -1L;
            return;
        } else {
            // w is half the daylight span as a fraction of a day: cosw0 of 0 gives w 0.25, so
            // sunrise and sunset fall 6 hours either side of transit.
            float w = (float)(acos(cosw0) / 6.283185307179586);
            long jset = 946728000000L + Math.round(8.64E7 * (jTransit + w));
            long jrise = 946728000000L + Math.round(8.64E7 * (jTransit - w));
            this.sunset = jset;
            this.sunrise = jrise;
            // Strict bounds: at exactly sunrise or sunset, state is 1.
            if (sunrise < time && sunset > time){
                state = 0;
            } else {
                state = 1;
            }
        }
    }
}
