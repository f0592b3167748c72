package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/** One feature operation begun on the session; reason names it when the session is no longer current. */
public final class FeatureAction {
    public final NotificationSession session;
    public final String reason;
    public final NotchFeatureHelper helper;

    public FeatureAction(NotificationSession session, String reason) {
        this.session = session;
        this.reason = reason;
        this.helper = new NotchFeatureHelper(session);
    }

    /** Main thread only, and only while the session is still bound. */
    public final void ensureActive() {
        NotificationSession.requireMainThread();
        if (!session.isBound()) {
            throw new IllegalStateException("Notification session is not current: " + reason);
        }
    }

    /** The motion layout of an expanded page, by island page number. */
    public final MotionLayout layoutForPage(int page) {
        return helper.getMotionLayout(page);
    }

    /** Slides the view out along the swipe axis, then runs endAction. */
    public final void animateOut(View view, boolean horizontal, boolean forward, long duration, Runnable endAction) {
        float distance = horizontal ? view.getWidth() : view.getHeight();
        float target = forward ? distance : -distance;
        view.animate().cancel();
        (horizontal ? view.animate().translationX(target) : view.animate().translationY(target))
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        endAction.run();
                    }
                })
                .start();
    }
}
