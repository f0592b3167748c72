package app.notch;

/**
 * Linear interpolation helpers.
 */
public final class MathHelper {
    private MathHelper() {
    }

    /**
     * (to - from) * fraction + base; with base equal to from this is the value fraction of the way
     * from from to to.
     */
    public static float blend(float to, float from, float fraction, float base) {
        return (to - from) * fraction + base;
    }

    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }
}
