package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * Ends one press-feedback size animation of IdleFeedbackHelper: once it has run to its end, and
 * is still the animation registered for the root, the icon and window are restored and the cached
 * base size and y are dropped. A cancelled animation was replaced by a newer press, which keeps
 * using the cached base, so it restores nothing.
 */
public final class ScaleEndListener extends AnimatorListenerAdapter {
    public final View rootView;
    public final ValueAnimator animator;
    public final View iconView;
    public final int[] baseSize;
    public final WindowManager windowManager;
    public final View animRoot;
    public final WindowManager.LayoutParams params;
    public final int baseY;
    public boolean cancelled;

    public ScaleEndListener(View rootView, ValueAnimator animator, View iconView, int[] baseSize, WindowManager windowManager,
                            View animRoot, WindowManager.LayoutParams params, int baseY) {
        this.rootView = rootView;
        this.animator = animator;
        this.iconView = iconView;
        this.baseSize = baseSize;
        this.windowManager = windowManager;
        this.animRoot = animRoot;
        this.params = params;
        this.baseY = baseY;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        synchronized (IdleFeedbackHelper.animatorsByView) {
            if (IdleFeedbackHelper.animatorsByView.get(rootView) != animator) {
                return;
            }
            IdleFeedbackHelper.animatorsByView.remove(rootView);
        }
        IdleFeedbackHelper.restoreWindowY(rootView, iconView, baseSize, windowManager, animRoot, params, baseY);
        synchronized (IdleFeedbackHelper.animatorsByView) {
            IdleFeedbackHelper.sizesByView.remove(rootView);
            IdleFeedbackHelper.offsetsByView.remove(rootView);
        }
    }
}
