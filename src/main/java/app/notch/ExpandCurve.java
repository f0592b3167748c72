package app.notch;

/**
 * The spring curve of the small notch's auto-expand: the spring, its duration, the fraction where
 * it first overshoots 1.0 (lower) and the width the overshoot is scaled by (span, px).
 */
public final class ExpandCurve {
    public final DampedSpringInterpolator interpolator;
    public final long durationMillis;
    public final float lower;
    public final float span;

    public ExpandCurve(DampedSpringInterpolator interpolator, long durationMillis, float lower, int span) {
        this.interpolator = interpolator;
        this.durationMillis = durationMillis;
        this.lower = lower;
        this.span = span;
    }
}
