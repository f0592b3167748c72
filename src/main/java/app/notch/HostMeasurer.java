package app.notch;

import android.os.SystemClock;

/**
 * Frame timing of an AuthorityNode of kind 10, which runs without a Choreographer: each tick
 * hands the host the current uptime as the frame time.
 */
public final class HostMeasurer {
    public final AnimationHost host;
    public long lastFrameNanos;

    public HostMeasurer(AnimationHost host) {
        this.host = host;
    }

    public void tick() {
        this.lastFrameNanos = SystemClock.uptimeMillis() * 1000000L;
        this.host.onAnimationFrame(this.lastFrameNanos);
    }
}
