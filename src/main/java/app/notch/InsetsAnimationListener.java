/*
 * Drives a WindowInsetsAnimationCompat from a ValueAnimator. On each frame it feeds the animator's
 * fraction into the animation and builds insets in which the types in typeMask are blended between
 * endInsets and startInsets by the interpolated fraction. It then hands the result, together with
 * the animation, to InsetsAnimationHelper.dispatchProgress for targetView. Types outside typeMask
 * keep their startInsets values throughout.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;
import java.util.List;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;

public final class InsetsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final WindowInsetsAnimationCompat animationState;
    public final WindowInsetsCompat startInsets;
    public final WindowInsetsCompat endInsets;
    public final int typeMask;
    public final View targetView;

    public InsetsAnimationListener(WindowInsetsAnimationCompat animationState, WindowInsetsCompat startInsets,
                                   WindowInsetsCompat endInsets, int typeMask, View targetView) {
        this.animationState = animationState;
        this.startInsets = startInsets;
        this.endInsets = endInsets;
        this.typeMask = typeMask;
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fractionFromAnim = valueAnimator.getAnimatedFraction();
        WindowInsetsAnimationCompat animationState = this.animationState;
        animationState.setFraction(fractionFromAnim);
        // The interpolated fraction comes from the animation's own interpolator after setFraction,
        // not straight from the animator.
        float fraction = animationState.getInterpolatedFraction();
        PathInterpolator interpolator = InsetsAnimationHelper.overshootInterpolator;
        WindowInsetsCompat startInsets = this.startInsets;
        // The platform builder for the running API level, starting from startInsets.
        WindowInsetsCompat.Builder builderImpl = new WindowInsetsCompat.Builder(startInsets);
        // Walk every inset type bit; animated types are interpolated, the rest are copied unchanged.
        for (int i = 1; i <= 256; i <<= 1) {
            int typeBit = this.typeMask & i;
            if (typeBit == 0) {
                Insets insets = startInsets.getInsets(i);
                builderImpl.setInsets(i, insets);
            } else {
                Insets start = startInsets.getInsets(i);
                Insets end = this.endInsets.getInsets(i);
                // Each edge comes out as end + (start - end) * fraction, rounded by adding 0.5
                // before truncation and floored at 0 by insetInsets. For example, a top inset with
                // start 100, end 0 and fraction 0.25 gives f 0.75, so the result is 100 - 75 = 25.
                float f = 1.0f - fraction;
                builderImpl.setInsets(i, insetInsets(start,
                        (int) ((start.left - end.left) * f + 0.5),
                        (int) ((start.top - end.top) * f + 0.5),
                        (int) ((start.right - end.right) * f + 0.5),
                        (int) ((start.bottom - end.bottom) * f + 0.5)));
            }
        }
        WindowInsetsCompat windowInsetsCompat = builderImpl.build();
        // The dispatched list holds only this one animation.
        List listX = Collections.singletonList(animationState);
        InsetsAnimationHelper.dispatchProgress(this.targetView, windowInsetsCompat, listX);
    }

    /** Insets reduced by the given amounts on each edge, never below 0. */
    public static Insets insetInsets(Insets insets, int left, int top, int right, int bottom) {
        int newLeft = Math.max(0, insets.left - left);
        int newTop = Math.max(0, insets.top - top);
        int newRight = Math.max(0, insets.right - right);
        int newBottom = Math.max(0, insets.bottom - bottom);
        return Insets.of(newLeft, newTop, newRight, newBottom);
    }
}
