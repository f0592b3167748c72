/*
 * Drives a damped wobble offset for a view's size state on each animation frame. The animation is
 * cancelled once the view, its size override or the screen rotation no longer match.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

public final class WobbleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float amplitude;
    public final View view;
    public final WobbleState state;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        View savedView = this.view;

        if (!savedView.isAttachedToWindow() || !savedView.isShown()
         || LockScreenDotAnimator.hasVisibleDot(savedView)) {
            animation.cancel();
            return;
        }

        WobbleState savedState = this.state;
        ViewSizeOverride sizeOverride = savedState.sizeOverride;
        boolean hasSize = sizeOverride != null && sizeOverride.isApplied();
        if (!hasSize || savedState.rotation != NotchOrientation.currentRotation()) {
            animation.cancel();
            return;
        }

        // The animator must supply Float values. The offset is amplitude × e^(-5.5t) × cos(11t):
        // at t = 0 it equals amplitude, and at t = 0.5 it is about 0.064 × 0.709 ≈ 0.045 of it.
        float elapsed = (Float) animation.getAnimatedValue();
        float decay = (float) Math.exp(-5.5f * elapsed);
        float wobbleOffset = amplitude * decay * (float) Math.cos(elapsed * 11.0f);
        savedState.progress = wobbleOffset;

        LockScreenDotAnimator.applyOffset(savedState, wobbleOffset);
    }

    public WobbleUpdateListener(View view, WobbleState state, float strength) {
        this.view = view;
        amplitude = strength;
        this.state = state;
    }
}
