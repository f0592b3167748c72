package app.notch;

/**
 * Timing of one auto-scroll of a FlingRunnable: ramps up from startTime over rampUpDuration to
 * half speed, and once endTime is set ramps down over duration. damping is the share left for
 * the ramp-down; scale is the target speed in pixels per millisecond.
 */
public final class FlingScroller {
    public long startTime = Long.MIN_VALUE;
    public long endTime = -1L;
    public long lastTime;
    public float damping;
    public int rampUpDuration;
    public int duration;
    public float scale;

    /** Progress in [0, 1] at the given animation time. */
    public final float progressAt(long now) {
        if (now < this.startTime) {
            return 0.0f;
        }
        if (this.endTime < 0L || now < this.endTime) {
            return 0.5f * clamp((now - this.startTime) / (float) this.rampUpDuration);
        }
        return (1.0f - this.damping) + this.damping * clamp((now - this.endTime) / (float) this.duration);
    }

    private static float clamp(float value) {
        return value > 1.0f ? 1.0f : value < 0.0f ? 0.0f : value;
    }
}
