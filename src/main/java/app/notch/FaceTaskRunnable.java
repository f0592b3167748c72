package app.notch;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

/**
 * The face page's panel for its ScheduledTask (the quick and face presentations): the page is
 * current while the presentation is live and the host still holds its motion layout; each frame
 * drawn is reported with the presentation's session id, and reset() finishes the presentation's
 * collapse.
 */
public final class FaceTaskRunnable implements NotchPanel {
    public final IslandPresentation presentation;
    public final Object notificationExtras;
    public final MotionLayout motionLayout;
    public final int targetProgress;

    public FaceTaskRunnable(IslandPresentation presentation, Object notificationExtras, MotionLayout motionLayout, int targetProgress) {
        this.presentation = presentation;
        this.notificationExtras = notificationExtras;
        this.motionLayout = motionLayout;
        this.targetProgress = targetProgress;
    }

    private IslandAnimationController animation() {
        return (IslandAnimationController) presentation.host.notchFixedBtn;
    }

    /** Reports every frame of the page (its root, then its content) until cancelled. */
    @Override
    public final Cancelable startAnimation(CallbackDispatcher callback) {
        long stamp = getDuration();
        ViewTreeObserver observer = motionLayout.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = () -> {
            callback.accept(new TimedValue(stamp, getHeaderView()));
            callback.accept(new TimedValue(stamp, getContentView()));
            return true;
        };
        observer.addOnPreDrawListener(listener);
        motionLayout.invalidate();
        return () -> {
            ViewTreeObserver current = motionLayout.getViewTreeObserver();
            if (current.isAlive()) {
                current.removeOnPreDrawListener(listener);
            }
        };
    }

    /** Puts the page at the start of its transition, then runs the task. */
    @Override
    public final void addTask(DelayedRunnable runnable) {
        motionLayout.setTransition(R.id.start, R.id.end);
        motionLayout.setProgress(0.0f);
        runnable.run();
    }

    /**
     * The page has settled: the collapse finishes with the steps of the presentation's own collapse
     * (IslandPresentation.collapse also resets the music page, which the quick page is not).
     */
    @Override
    public final void reset() {
        if (isExpanded()) {
            IslandPresentation p = presentation;
            if (p.watchdog != null) ((Handler) p.host.prefsStore).removeCallbacks(p.watchdog);
            p.fadeOut(20);
            animation().setSceneEnabled(true);
            ((NativeScene) p.host.btnPlus).restricted = false;
            ((PolicyContinuation) p.host.imgFixed).onError("collapsed");
            animation().unbindMotionLayout(motionLayout, p);
            motionLayout.setTransitionListener(null);
            ViewStateTracker.onViewDetached(targetProgress, motionLayout, notificationExtras);
            p.reportFailure(null);
        }
    }

    @Override
    public final void dismiss() {
        motionLayout.setTransition(R.id.start, R.id.end);
        motionLayout.jumpToState(R.id.start);
        motionLayout.requestLayout();
        getHeaderView().requestLayout();
        motionLayout.invalidate();
    }

    /** True once no island animation is running, so the page has settled. */
    @Override
    public final boolean isAnimating() {
        return !animation().isAnimationRunning();
    }

    @Override
    public final boolean isExpanded() {
        IslandPresentation p = presentation;
        return p.isActive() && p.isAttached() && !p.failureReported && (MotionLayout) p.host.dismissTask == motionLayout;
    }

    @Override
    public final View getContentView() {
        return motionLayout;
    }

    @Override
    public final View getHeaderView() {
        return (RelativeLayout) presentation.host.imgFlex;
    }

    @Override
    public final boolean isActive() {
        return isExpanded() && !animation().isAnimationRunning();
    }

    @Override
    public final long getDuration() {
        return presentation.sessionId;
    }
}
