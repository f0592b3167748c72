/*
 * Drives one expanded page of kind pageKind inside a NativeScene and answers the
 * PolicyContinuation callbacks for it. Work on the page runs as MainThreadSubscriber tasks.
 * startTask and startTimedTask cancel the active and current tasks, increment requestId and wrap
 * the action in a TimedRunnable tagged with that id. The ScheduledCancelHandle they return carries
 * the same id. close runs only once: it increments requestId, cancels every task and owned
 * controller, detaches listeners added by setClickById and the touch listener, and hides the page.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class ClockPageController implements AutoCloseable, PolicyContinuation {
    public final NativeScene host;
    public final IslandAnimationController clockService;
    public final Handler handler;
    public final NotchPage pageKind;
    public RelativeLayout pageRoot;
    public View secondaryView;
    public MotionLayout motionLayout;
    public View touchView;
    public AnimatorHandle pendingTask;
    public MainThreadSubscriber activeTask;
    public IslandPresentation currentTask;
    public NotchOverlayController stopwatchTask;
    public CornerRadiusController countdown;
    /**
     * Incremented by startTask, startTimedTask and close, and returned by getTimeout.
     */
    public long requestId;
    public long offset;
    public long lastTime;
    public boolean closed;
    /**
     * Records every view that setClickById gave a listener, so close can detach them all.
     */
    public final HashSet clickViews = new HashSet<>();

    public ClockPageController(NativeScene host, Handler handler, NotchPage pageKind) {
        this.host = Objects.requireNonNull(host);
        this.handler = Objects.requireNonNull(handler);
        this.pageKind = pageKind;
        this.clockService = host.session.getAnimationController();
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Clock page requires Main");
        }
    }

    /**
     * currentTask is cleared before cancel() is called, so onChargingResult returns false for that
     * page while it is being cancelled.
     */
    public final void cancelPending() {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }

        if (currentTask != null) {
            IslandPresentation task = currentTask;
            currentTask = null;
            task.cancel();
        }

    }

    /**
     * Does nothing when the page root is null or holds no view with that id.
     */
    public final void setTextById(int id, String text) {
        assertMainThread();
        View root = pageRoot;
        View view = root == null ? null : root.findViewById(id);
        TextView tv = (TextView) view;
        if (tv != null) tv.setText(text);
    }

    @Override
    public final boolean isActive() {
        return closed == false && this.host.isActiveService(this.host.service);
    }

    @Override
    public final long getTimeout() {
        return requestId;
    }

    @Override
    public final void close() {
        assertMainThread();
        if (closed) return;
        closed = true;
        // Incrementing here moves requestId past the id of any task started earlier.
        ++requestId;
        cancelPending();
        if (pendingTask != null) pendingTask.cancel();
        if (stopwatchTask != null) stopwatchTask.close();
        if (countdown != null) countdown.close();

        Iterator it = clickViews.iterator();
        while (it.hasNext()) {
            ((View) it.next()).setOnClickListener(null);
        }
        clickViews.clear();
        if (touchView != null) touchView.setOnTouchListener(null);

        if (pageRoot != null) {
            ResourceUtils.cancelLayoutAnimation(pageRoot, null);
            pageRoot.setVisibility(View.GONE);
            host.state.setExpandedVisibility(pageKind.layoutType, View.GONE);
        }
    }

    @Override
    public final long getStartTime() {
        return lastTime;
    }

    public final void setVisibilityById(int id, boolean visible) {
        assertMainThread();
        View root = pageRoot;
        View view = root == null ? null : root.findViewById(id);
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final long getDuration() {
        return offset;
    }

    @Override
    public final boolean onChargingResult(IslandPresentation page) {
        return currentTask == page;
    }

    @Override
    public final void onReturn() {
        // Ends the active task with onError(null), but only while that task still reports itself
        // active.
        MainThreadSubscriber t = activeTask;
        if (t != null && t.isActive()) t.onError(null);
    }

    @Override
    public final void onError(String error) { }

    /**
     * Unlike setTextById and setVisibilityById, this throws when the view is missing instead of
     * skipping it.
     */
    public final void setClickById(int id, Runnable action) {
        assertMainThread();
        View root = pageRoot;
        View view = root == null ? null : root.findViewById(id);
        Objects.requireNonNull(view);
        clickViews.add(view);
        ClickDispatcher tmp = new ClickDispatcher(this, 11, action);
        view.setOnClickListener(tmp);
    }

    @Override
    public final void onSourceOpening() {
        MainThreadSubscriber t = activeTask;
        if (t != null && t.isActive()) {
            // On ALARM pages the active task continues through AlarmCallback on the subscriber's
            // executor. On every other page kind it is ended with onError(null).
            if (pageKind == NotchPage.ALARM) {
                t.submitToExecutor(new AlarmCallback(this), new ErrorCallback3(t, 4));
            } else {
                t.onError(null);
            }
        }
    }

    public final Cancelable startTimedTask(BooleanSupplier action, ResultCallback12 callback) {
        assertMainThread();
        // When the page's expanded slot is not VISIBLE or there is no root, the callback receives
        // (null, null) at once and a ResourceReleaser is returned. Existing tasks are left running
        // and requestId is unchanged.
        if (host.state.expandedSlot(pageKind.layoutType).visibility != View.VISIBLE || pageRoot == null) {
            callback.onResult(null, null);
            return new ResourceReleaser(0);
        }
        cancelPending();
        long tokenId = ++requestId;
        TimedRunnable run = new TimedRunnable(this, tokenId, action, 1);
        MainThreadSubscriber sub = new MainThreadSubscriber(host, handler, run, callback);
        activeTask = sub;
        sub.runSafely(new AnimationStepTask(this, sub, 1));
        return new ScheduledCancelHandle(this, sub, tokenId, 1);
    }

    public final void hidePage(boolean animate) {
        assertMainThread();
        // Does nothing when the slot is already hidden. Passing animate as true also asks
        // layoutOwner to refresh the island.
        if (host.state.expandedSlot(pageKind.layoutType).visibility != View.VISIBLE) return;
        if (pageRoot != null) pageRoot.setVisibility(View.GONE);
        host.state.setExpandedVisibility(pageKind.layoutType, View.GONE);
        if (secondaryView != null) secondaryView.setVisibility(View.GONE);
        if (animate) host.layoutOwner.refreshIsland(false);
    }

    /**
     * Unlike startTask, this neither cancels other tasks nor changes requestId or activeTask. The
     * subscriber itself is returned as the handle.
     */
    public final Cancelable createTask(BooleanSupplier action, ResultCallback12 callback) {
        assertMainThread();
        MainThreadSubscriber sub = new MainThreadSubscriber(host, handler, action, callback);
        sub.runSafely(new AnimationStepTask(this, sub, 2));
        return sub;
    }

    /**
     * withDelay is passed only to DelayedRunnable2, which starts the subscriber.
     */
    public final ScheduledCancelHandle startTask(BooleanSupplier action, ResultCallback12 callback, boolean withDelay) {
        assertMainThread();
        cancelPending();
        long tokenId = ++requestId;
        TimedRunnable run = new TimedRunnable(this, tokenId, action, 0);
        MainThreadSubscriber sub = new MainThreadSubscriber(host, handler, run, callback);
        activeTask = sub;
        sub.runSafely(new DelayedRunnable2(this, sub, withDelay));
        return new ScheduledCancelHandle(this, sub, tokenId, 0);
    }

    public final void finishTask(MainThreadSubscriber sub, boolean result, boolean animate) {
        // A true result is enough for most pages. STOPWATCH pages also need isModeAllowed(false),
        // so a true result with that mode disallowed still ends in onError(null).
        if (result && (pageKind != NotchPage.STOPWATCH || host.config.isModeAllowed(false))) {
            sub.subscribeActual(new ResultProvider2(this, sub, 1),
                  new ResultConsumer2(this, animate, sub));
        } else {
            sub.onError(null);
        }
    }
}
