/*
 * Passes an animator's start to the host's onUnchanged callback, and turns its end into a one-time
 * finish.
 */
package app.notch;

import android.animation.Animator;

public final class ViewAnimatorListener implements Animator.AnimatorListener {
    public final SizeAnimator host;

    @Override
    public final void onAnimationStart(Animator _ignored) {
        Runnable callback = host.onUnchanged;
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public final void onAnimationEnd(Animator _ignored) {
        // Acts only while the host is still the animator registered for its view and has neither
        // begun stopping nor finished.
        if (SizeAnimator.animators.get(host.view) != host || host.stopping || host.finished) return;

        host.stopping = true;
        host.applyFinalSize();

        // With a condition set, the state is read again after applyFinalSize, and finish is
        // skipped if the host was replaced or has finished.
        if (host.condition != null && (SizeAnimator.animators.get(host.view) != host || host.finished)) return;

        host.finish();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    public ViewAnimatorListener(SizeAnimator host) {
        this.host = host;
    }
}
