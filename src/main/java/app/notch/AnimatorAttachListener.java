/*
 * Keeps at most one ValueAnimator for an icon and ties it to the container's window attachment.
 * The constructor registers this listener on the container, and detaching cancels the posted
 * runnable, the current animator and the icon's property animation. startAnimation does nothing
 * while the container is detached, and it silences and cancels a different previous animator
 * before starting the new one.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Runs icon animations while the container stays attached and cancels them on detach.
 */
public final class AnimatorAttachListener implements View.OnAttachStateChangeListener {

    public final View container;
    public final ImageView icon;
    public ValueAnimator animator;
    public DeferredViewTask pendingRunnable;

    public AnimatorAttachListener(View container, ImageView icon) {
        this.container = container;
        this.icon = icon;
        container.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        cancelAnimations();
    }

    public void cancelAnimations() {
        if (pendingRunnable != null) {
            container.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        if (animator != null) {
            // Listeners are stripped before cancel(), so no update, end or cancel callback runs
            // for the animator being dropped.
            ValueAnimator a = animator;
            animator = null;
            a.removeAllUpdateListeners();
            a.removeAllListeners();
            a.cancel();
        }
        // This also stops any animation started through icon.animate(), which the animator field
        // does not track.
        icon.animate().cancel();
    }

    public void startAnimation(ValueAnimator nextAnimator) {
        if (!container.isAttachedToWindow())
            return;
        // A different earlier animator is silenced and cancelled; passing the current instance
        // again starts it without that cancel.
        if (animator != null && animator != nextAnimator) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = nextAnimator;
        nextAnimator.addListener(new AnimatorDoneListener(this, 8));
        nextAnimator.start();
    }
}
