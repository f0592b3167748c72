/*
 * Adapts a platform WindowInsetsAnimation to the Keyframe type. Duration, interpolated progress,
 * type mask and progress writes all go straight to the wrapped animation.
 */
package app.notch;

import android.view.WindowInsetsAnimation;

public final class AnimationCompat extends Keyframe {
    public final WindowInsetsAnimation animation;

    public AnimationCompat(WindowInsetsAnimation windowInsetsAnimation) {
        // The Keyframe constructor gets zero, null and 0L, and none of the overrides below read
        // those superclass values.
        super(0, null, 0L);
        this.animation = windowInsetsAnimation;
    }

    @Override // app.notch.Keyframe
    public final long getDuration() {
        return this.animation.getDurationMillis();
    }

    @Override // app.notch.Keyframe
    public final float getInterpolatedProgress() {
        return this.animation.getInterpolatedFraction();
    }

    @Override // app.notch.Keyframe
    public final int getType() {
        return this.animation.getTypeMask();
    }

    @Override // app.notch.Keyframe
    public final void setProgress(float f) {
        this.animation.setFraction(f);
    }
}
