/*
 * Cleans up after an idle feedback animation ends. If the finished animator is still the one
 * IdleFeedbackHelper has registered for the view, its entries are removed from the animator, size
 * and offset maps and the overlay window's Y is restored. A stale animator, replaced by a newer
 * one for the same view, returns early and leaves the newer animation's state alone.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public final class IdleFeedbackAnimationEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final ValueAnimator animator;
    public final View icon;
    public final int[] offsets;
    public final WindowManager windowManager;
    public final View overlayView;
    public final WindowManager.LayoutParams params;
    public final int targetY;

    public IdleFeedbackAnimationEndListener(View view, ValueAnimator animator, View icon, int[] offsets, WindowManager windowManager, View overlayView, WindowManager.LayoutParams params, int targetY) {
        this.view = view;
        this.animator = animator;
        this.icon = icon;
        this.offsets = offsets;
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        this.params = params;
        this.targetY = targetY;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The three maps are changed together while the animatorsByView lock is held.
        synchronized (IdleFeedbackHelper.animatorsByView) {
            // only the animator still registered for this view cleans up
            if (IdleFeedbackHelper.animatorsByView.get(view) != animator) {
                return;
            }
            IdleFeedbackHelper.animatorsByView.remove(view);
            IdleFeedbackHelper.sizesByView.remove(view);
            IdleFeedbackHelper.offsetsByView.remove(view);
        }
        // restoreWindowY runs after the lock is released, with the values captured when this
        // listener was built.
        IdleFeedbackHelper.restoreWindowY(view, icon, offsets, windowManager, overlayView, params, targetY);
    }
}
