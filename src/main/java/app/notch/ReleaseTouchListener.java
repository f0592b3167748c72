/*
 * Handles ACTION_OUTSIDE touches on NotchPresenter's tracking view. When the session and pending
 * frame are still valid, it ends the presentation early, either at once or through a 250 ms linear
 * morph driven by MorphAnimationListener and closed by AnimationEndListener3. Every path returns
 * false, so the touch is never consumed.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 触摸落在窗口外部时，若当前帧仍有效，则以动画提前完成展示。
 */
public final class ReleaseTouchListener implements View.OnTouchListener {
    public final NotchPresenter owner;
    /**
     * The session token at registration; once the presenter moves to another session, this
     * listener ignores every event.
     */
    public final int pressId;

    public ReleaseTouchListener(NotchPresenter presenter, int sessionToken) {
        owner = presenter;
        pressId = sessionToken;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        NotchPresenter target = owner;
        int i = target.sessionToken;
        // The event is used only if it belongs to the same session, arrives on the view being
        // tracked, is an outside touch, and the presenter still has a view.
        if (pressId != i ||
                view != target.trackingView ||
                event.getActionMasked() != MotionEvent.ACTION_OUTSIDE ||
                target.view == null) {
            return false;
        }
        CircleGeometry frame = target.currentFrame;
        long elapsedTime = target.frameTime;
        // If any of these flags is set, the presentation is already under way or disturbed, so
        // there is no early finish.
        boolean isCurrent =
                target.started || target.paused || target.dirty;
        // frameTime must lie strictly between 0 and 4405; a value of 0 or 4405 returns false.
        if (frame == null ||
                isCurrent ||
                elapsedTime <= 0L ||
                elapsedTime >= 4405L) {
            return false;
        }
        // A presenter that can no longer present is dismissed instead.
        if (!target.canPresent()) {
            target.dismiss(false);
            return false;
        }
        // started is set first, so a second outside touch fails the check above and cannot start
        // another animation.
        target.started = true;
        target.resetTracking();
        ValueAnimator animator = target.animator;
        target.animator = null;
        if (animator != null) {
            // Listeners are removed before cancel, since cancel would otherwise call the old
            // animator's end listener.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        // These values are re-read after resetTracking and captured into the update listener as a
        // fixed snapshot.
        int sessionToken = target.sessionToken;
        CircleGeometry frameData = target.currentFrame;
        long frameTime = target.frameTime;
        // With animators disabled, presentation finishes immediately without a morph.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            target.finishPresent(sessionToken);
            return false;
        }
        target.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        target.animator.setDuration(250L);
        target.animator.setInterpolator(new LinearInterpolator());
        target.animator.addUpdateListener(
                new MorphAnimationListener(
                        target,
                        sessionToken,
                        frameData,
                        frameTime
                ));
        target.animator.addListener(
                new AnimationEndListener3(
                        target,
                        sessionToken
                ));
        target.animator.start();
        return false;
    }
}
