/*
 * Turns window-insets changes on a view into a WindowInsetsAnimationCompat run, comparing each new
 * dispatch with the last insets it recorded. Before layout, or while no baseline exists, it only
 * records the insets and dispatches them. Otherwise it builds a bitmask of the inset types that
 * changed, picks an interpolator and computes lower and upper bounds. It then starts a 160 ms
 * ValueAnimator on the next pre-draw. Every path ends by passing the insets to
 * InsetsAnimationHelper.applyInsetsIfNotHandled.
 */
package app.notch;

import androidx.core.view.OneShotPreDrawListener;
import androidx.core.view.WindowInsetsCompat;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.util.Objects;
import java.util.WeakHashMap;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsAnimationCompat;

public final class InsetsAnimationListener2 implements View.OnApplyWindowInsetsListener {
    public final InsetsAnimationState callback;
    public WindowInsetsCompat lastInsets;

    public InsetsAnimationListener2(View view, InsetsAnimationState callback) {
        this.callback = callback;
        // read only so that ViewRegistry is initialized
        WeakHashMap propertyAnimators = ViewTagCache.tags;
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
        // The builder picks its implementation by SDK level (30+, 29, or legacy). The baseline is
        // null when no root insets exist yet.
        this.lastInsets = rootInsets != null ? new WindowInsetsCompat.Builder(rootInsets).build() : null;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Before the first layout there is nothing to animate, so the insets simply become the
        // baseline.
        if (!view.isLaidOut()) {
            this.lastInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
            return InsetsAnimationHelper.applyInsetsIfNotHandled(view, windowInsets);
        }
        WindowInsetsCompat compatInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
        if (this.lastInsets == null) {
            // read only so that ViewRegistry is initialized
            WeakHashMap propertyAnimators = ViewTagCache.tags;
            this.lastInsets = ViewCompat.getRootWindowInsets(view);
        }
        if (this.lastInsets == null) {
            this.lastInsets = compatInsets;
            return InsetsAnimationHelper.applyInsetsIfNotHandled(view, windowInsets);
        }
        InsetsAnimationState viewCallback = InsetsAnimationHelper.getCallback(view);
        // If the view's callback already holds these exact insets, this dispatch is a repeat and
        // is passed through unanimated.
        if (viewCallback != null && Objects.equals(viewCallback.lastWindowInsets, windowInsets)) {
            return InsetsAnimationHelper.applyInsetsIfNotHandled(view, windowInsets);
        }
        int mask = 0;
        // The type bits run 1, 2, 4 and so on up to 256, and each type whose insets differ sets
        // its bit; for example, only the IME changing gives a mask of 8.
        for (int type = 1; type <= 256; type <<= 1) {
            if (!compatInsets.getInsets(type).equals(this.lastInsets.getInsets(type))) {
                mask |= type;
            }
        }
        if (mask == 0) {
            return InsetsAnimationHelper.applyInsetsIfNotHandled(view, windowInsets);
        }
        WindowInsetsCompat oldInsets = this.lastInsets;
        // When the IME type (8) changed, a growing bottom inset uses overshootInterpolator and a
        // shrinking one uses zeroSpline; changes that do not include the IME use
        // decelerateInterpolator.
        Interpolator interpolator = (mask & 8) != 0
                ? (compatInsets.getInsets(8).bottom > oldInsets.getInsets(8).bottom
                        ? InsetsAnimationHelper.overshootInterpolator
                        : InsetsAnimationHelper.zeroSpline)
                : InsetsAnimationHelper.decelerateInterpolator;
        WindowInsetsAnimationCompat animationState = new WindowInsetsAnimationCompat(mask, interpolator, 160L);
        animationState.setFraction(0.0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(animationState.getDurationMillis());
        Insets newInsets = compatInsets.getInsets(mask);
        Insets oldTypeInsets = oldInsets.getInsets(mask);
        // The bounds take the per-side min and max of old and new, so a bottom inset moving from 0
        // to 840 gives a lower bound of 0 and an upper bound of 840, in either direction.
        Insets startInsets = Insets.of(
                Math.min(newInsets.left, oldTypeInsets.left),
                Math.min(newInsets.top, oldTypeInsets.top),
                Math.min(newInsets.right, oldTypeInsets.right),
                Math.min(newInsets.bottom, oldTypeInsets.bottom));
        Insets endInsets = Insets.of(
                Math.max(newInsets.left, oldTypeInsets.left),
                Math.max(newInsets.top, oldTypeInsets.top),
                Math.max(newInsets.right, oldTypeInsets.right),
                Math.max(newInsets.bottom, oldTypeInsets.bottom));
        WindowInsetsAnimationCompat.BoundsCompat insetsContext = new WindowInsetsAnimationCompat.BoundsCompat(startInsets, endInsets);
        // The new insets are dispatched down the view tree before the animator is wired up.
        InsetsAnimationHelper.applyInsetsRecursively(view, windowInsets, false);
        animator.addUpdateListener(new InsetsAnimationListener(animationState, compatInsets, oldInsets, mask, view));
        animator.addListener(new AnimatorActionListener(animationState, view, false, 11));
        // The animation is started on the view's next pre-draw.
        OneShotPreDrawListener.add(view, new MultiTaskRunnable2(view, animationState, insetsContext, animator));
        // Recording the new insets last makes them the baseline for the next comparison.
        this.lastInsets = compatInsets;
        return InsetsAnimationHelper.applyInsetsIfNotHandled(view, windowInsets);
    }
}
