/*
 * Base keyframe holding a type, a duration and an optional interpolator, plus a mutable value that
 * is set and then read back through the interpolator.
 */
package app.notch;

import android.view.animation.Interpolator;

public abstract class Keyframe {
    public final Interpolator interpolator;
    public final long duration;
    public final int type;
    public float value;

    public Keyframe(int type, Interpolator interpolator, long duration) {
        this.type = type;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * With no interpolator the stored value is returned as is.
     */
    public float getInterpolatedValue() {
        Interpolator interpolator = this.interpolator;
        return interpolator != null ? interpolator.getInterpolation(this.value) : this.value;
    }

    public int getType() {
        return this.type;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
