package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * Sequences one ringer alert of a RingerOverlay: shows the mode child through a page of the
 * ringer corner controller, hides it after SHOW_DURATION_MS, then runs the callback. Each show
 * bumps token, so tasks of an earlier alert find it stale. Main thread only.
 */
public final class FlipHost implements AutoCloseable, PolicyContinuation, ResultCallback12 {
    /** How long one alert stays expanded. */
    public static final long SHOW_DURATION_MS = 2000L;

    /** Told when a held deadline is given up; force hides even a half-shown alert. */
    public interface TimeoutListener {
        void onTimeout(boolean force);
    }

    public final NativeScene host;
    public final RingerOverlay overlay;
    public final CornerRadiusController cornerController;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TimeoutListener listener = new TimeoutListener() {
        @Override
        public void onTimeout(boolean force) {
            pendingDeadline = null;
            overlay.hideAlert(force);
            onSourceFinished();
        }
    };
    public View rootView;
    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout container;
    public MotionLayout motionLayout;
    public IslandPresentation animation;
    /** The scheduled hide (DispatchTask3 kind 17). */
    public DispatchTask3 pendingTask;
    /** An asynchronous step whose result comes back through SessionResult. */
    public Cancelable pendingCall;
    public long pendingToken;
    /** Held while a demo alert runs; its loss hides the alert (CallbackDispatcher kind 27). */
    public CancelableDeadline pendingDeadline;
    /** Run once when the current alert ends. */
    public Runnable callback;
    public long token;
    public long shownAt;
    public long hiddenAt;
    public boolean closed;

    public FlipHost(NativeScene host, RingerOverlay overlay) {
        this.host = Objects.requireNonNull(host);
        this.overlay = Objects.requireNonNull(overlay);
        this.cornerController = new CornerRadiusController(host.config, host,
                host.session.getAnimationController(), this.handler, Defaults.RINGER, this);
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Ringer flip requires Main");
        }
    }

    public final void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Ends the running alert's tasks (hide timer, pending call, page) without touching the views.
     */
    public final void stop() {
        checkMainThread();
        this.token++;
        DispatchTask3 task = this.pendingTask;
        this.pendingTask = null;
        if (task != null) {
            this.handler.removeCallbacks(task);
        }
        Cancelable call = this.pendingCall;
        this.pendingCall = null;
        try {
            if (call != null) {
                call.cancel();
            }
        } finally {
            IslandPresentation page = this.animation;
            this.animation = null;
            if (page != null) {
                page.cancel();
            }
        }
    }

    /** Drops a held demo deadline and stops the running alert. */
    public final void clearPending() {
        checkMainThread();
        CancelableDeadline deadline = this.pendingDeadline;
        this.pendingDeadline = null;
        try {
            if (deadline != null) {
                deadline.stop();
            }
        } finally {
            stop();
        }
    }

    /** Expands the alert with child as the visible mode view, then schedules its hide. */
    public final void showView(View child) {
        checkMainThread();
        if (this.closed) {
            throw new IllegalStateException("Ringer flip host is closed");
        }
        Objects.requireNonNull(child, "actual ringer mode child");
        Objects.requireNonNull(this.container, "actual ringer container");
        stop();
        this.shownAt = SystemClock.elapsedRealtime();
        this.host.state.setExpandedVisibility(LayoutType.SILENT_ALERT, View.VISIBLE);
        this.cornerController.displayRoot = child;
        this.container.animate().withEndAction(null).cancel();
        this.container.clearAnimation();
        this.container.setAlpha(1.0F);
        this.container.setVisibility(View.VISIBLE);
        child.setAlpha(1.0F);
        child.setVisibility(View.VISIBLE);
        this.motionLayout.setTransitionListener(null);
        // A new alert starts from the collapsed state, not from a half-finished transition.
        if (this.motionLayout.getCurrentState() != R.id.start) {
            this.motionLayout.jumpToState(R.id.start);
        }
        IslandPresentation page = this.cornerController.newPageFor(true, this);
        this.animation = page;
        page.runSafely(new TransitionStep(this, page, 0));
        this.overlay.shakeCurrentIcon();
        scheduleHide();
    }

    /** (Re)starts the hide timer, counted from shownAt. */
    public final void scheduleHide() {
        checkMainThread();
        DispatchTask3 old = this.pendingTask;
        if (old != null) {
            this.handler.removeCallbacks(old);
        }
        long delay = Math.max(1L, this.shownAt + SHOW_DURATION_MS - SystemClock.elapsedRealtime());
        DispatchTask3 task = new DispatchTask3(17, this.token, this);
        this.pendingTask = task;
        if (!this.handler.postDelayed(task, delay)) {
            throw new IllegalStateException("Ringer hide deadline rejected");
        }
    }

    /** The hide step: collapses the alert and ends the episode. */
    public final void apply() {
        checkMainThread();
        this.hiddenAt = SystemClock.elapsedRealtime();
        this.overlay.hideAlert(false);
        complete();
    }

    /** The episode ended normally: the hidden island may collapse, then the callback runs. */
    public final void complete() {
        if (isActive()) {
            this.host.session.getAnimationController().hideIfEmpty();
        }
        onSourceFinished();
    }

    /** Nothing more will be shown for this request: release the deadline and run the callback once. */
    public final void onSourceFinished() {
        CancelableDeadline deadline = this.pendingDeadline;
        this.pendingDeadline = null;
        Runnable action = this.callback;
        this.callback = null;
        if (deadline != null) {
            deadline.stop();
        }
        if (action != null && isActive()) {
            action.run();
        }
    }

    public final void onFailure(Exception error) {
        handleFailure(error);
    }

    public final void handleError(Exception error) {
        handleFailure(error);
    }

    /** Resets the alert; a cleanup failure is attached to error, which is logged either way. */
    public final void handleFailure(Exception error) {
        try {
            this.overlay.hideAlert(true);
        } catch (RuntimeException cleanup) {
            error.addSuppressed(cleanup);
        } finally {
            this.host.logActionFailure(error);
        }
    }

    /** The page result: failures of the current alert other than a cancellation reset it. */
    @Override
    public final void onResult(Object value, Exception exception) {
        if (exception != null && !(exception instanceof CancellationException) && isActive()) {
            handleFailure(exception);
        }
    }

    @Override
    public final boolean isActive() {
        return !this.closed && this.host.isActiveService(this.host.service)
                && (this.pendingDeadline == null || this.pendingDeadline.isActive());
    }

    @Override
    public final long getStartTime() {
        return this.shownAt;
    }

    @Override
    public final long getDuration() {
        // The elapsedRealtime stamp of the last hide.
        return this.hiddenAt;
    }

    @Override
    public final long getTimeout() {
        // The alert counter, not a time value.
        return this.token;
    }

    @Override
    public final boolean onChargingResult(IslandPresentation presentation) {
        return this.animation == presentation;
    }

    @Override
    public final void onError(String msg) {
    }

    /** The alert's page opened: its hide stays counted from when it was shown. */
    @Override
    public final void onSourceOpening() {
        checkMainThread();
        if (isActive()) {
            scheduleHide();
        }
    }

    @Override
    public final void close() {
        checkMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            clearPending();
        } finally {
            this.handler.removeCallbacksAndMessages(null);
            this.callback = null;
            try {
                this.cornerController.close();
            } finally {
                this.rootView = null;
                this.layoutParams = null;
                this.container = null;
                this.motionLayout = null;
            }
        }
    }
}
