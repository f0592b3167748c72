/*
 * Maps elapsed times onto a warped timeline in which the window from 300 to 3805 ms is divided by
 * a slope. mix interpolates between two times in that warped space and then maps the result back.
 */
package app.notch;

public final class TimeWarp {
    public float slope;

    public TimeWarp(int intensity) {
        // An intensity outside 0 to 15 falls back to 7, so the slope runs from 0.5 to 2.0 and
        // defaults to 1.2.
        if (intensity < 0 || intensity > 15) {
            intensity = 7;
        }
        this.slope = (intensity + 5) / 10f;
    }

    // Stretches the 300..3805 ms window by the slope; times outside it keep their offset.
    public long warp(long t) {
        if (t <= 300) return t;
        // For example, slope 1.2 maps 1500 to 300 + round(1200 / 1.2) = 1300.
        long squeezed = 300 + Math.round((Math.min(t, 3805) - 300) / slope);
        return squeezed + Math.max(0, t - 3805);
    }

    public long mix(long from, long to, float k) {
        if (k <= 0f) return from;
        if (k >= 1f) return to;
        long warped = warp(from) + Math.round((warp(to) - warp(from)) * k);
        long cap = warp(3805);
        // This undoes the warp. Values past the end of the warped window are shifted back by the
        // length it lost, and values inside it are multiplied by the slope and capped at 3805. The
        // result never exceeds to.
        if (warped > 300) {
            if (warped >= cap) warped += 3805 - cap;
            else warped = Math.min(3805, 300 + Math.round((warped - 300) * slope));
        }
        return Math.min(to, warped);
    }

    public TimeWarp() { this(7); }
}
