/*
 * Drives one recording page shown in the expanded slot of a NativeScene; its view and scheduling
 * methods check for the main thread. It finds views in rootLayout, wires click handlers, and runs
 * RecordingTasks. Tasks from the two schedule methods are stamped with a sequence number that
 * cancelAll, close or a newer schedule moves past. close tears the page down once: it bumps the
 * sequence, cancels tasks, removes the overlay, releases the animator and handles, clears
 * listeners and hides the slot. The PolicyContinuation callbacks expose the stored counters and
 * end or cancel the pending task.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class RecordingPage implements AutoCloseable, PolicyContinuation {
    public final NativeScene host;
    public final Handler handler;
    public final RecordingPanel stateHolder;
    public final StopButtonFinder gestureSource;
    public final IslandAnimationController touchRouter;
    /** What the layout creator reads to open the page: the animation controller and its slot. */
    public final StandardScene scene;
    public final HashSet clickableViews = new HashSet();
    public RelativeLayout rootLayout;
    public MotionLayout motionLayout;
    public CornerRadiusController transitionHandle;
    public SingleNotifPresenter resourceHandle;
    public View secondaryView;
    public View touchOverlay;
    public RecordingTask pendingTask;
    public IslandPresentation currentTask;
    public AnimatorHandle runningAnimator;
    public boolean closed;
    public long sequence;
    public long startId;
    public long endId;

    public RecordingPage(NativeScene host, Handler handler, RecordingPanel stateHolder, StopButtonFinder gestureSource) {
        this.host = Objects.requireNonNull(host);
        this.handler = Objects.requireNonNull(handler);
        this.stateHolder = stateHolder;
        this.gestureSource = gestureSource;
        this.touchRouter = host.session.getAnimationController();
        // The scene slot is the index of this page's state type in pageOrder, or -1 if the type is
        // absent.
        this.scene = new StandardScene(touchRouter, Arrays.asList(IslandAnimationController.pageOrder).indexOf(stateHolder.stateType));
    }

    public static void requireMainThread() {
        // Throws rather than posting, so callers must already be on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Recording page requires Main");
    }

    public final void setTextById(int id, String text) {
        TextView view = (TextView) findViewSafe(id);
        if (view == null) return;
        view.setText(text);
    }

    public final View findViewSafe(int id) {
        requireMainThread();
        // Returns null before rootLayout is assigned. setTextById and setVisibilityById then do
        // nothing, while setClickAction throws.
        return rootLayout == null ? null : rootLayout.findViewById(id);
    }

    @Override
    public final boolean isActive() {
        return !closed && host.isActiveService(host.service);
    }

    @Override
    public final long getTimeout() {
        return sequence;
    }

    @Override
    public final void close() {
        requireMainThread();
        // A second close returns at once. Incrementing sequence moves getTimeout past every stamp
        // already handed out.
        if (closed) return;
        closed = true;
        ++sequence;
        cancelAll();
        RelativeLayout overlay = rootLayout;
        if (overlay != null) {
            NotificationSession.requireMainThread();
            host.session.windowHost.removeOverlay(overlay);
        }
        AnimatorHandle animator = runningAnimator;
        if (animator != null) animator.cancel();
        SingleNotifPresenter resource = resourceHandle;
        if (resource != null) resource.close();
        CornerRadiusController media = transitionHandle;
        if (media != null) media.close();
        for (View view : (HashSet<View>) clickableViews) view.setOnClickListener(null);
        clickableViews.clear();
        View touch = touchOverlay;
        if (touch != null) touch.setOnTouchListener(null);
        if (rootLayout != null) {
            ResourceUtils.cancelLayoutAnimation(rootLayout, null);
            rootLayout.setVisibility(View.GONE);
            // 8 is View.GONE, which keeps the host state in step with the hidden root.
            host.state.setExpandedVisibility(stateHolder.stateType, 8);
        }
    }

    @Override
    public final long getDuration() {
        return endId;
    }

    public final void setVisibilityById(int id, boolean visible) {
        View view = findViewSafe(id);
        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final long getStartTime() {
        return startId;
    }

    @Override
    public final boolean onChargingResult(IslandPresentation task) {
        // Only the presentation currently held matches. Once cancelAll clears currentTask, every
        // presentation returns false.
        return currentTask == task;
    }

    @Override
    public final void onReturn() {
        RecordingTask task = pendingTask;
        // Only a task that can still run is ended, with no value.
        if (task != null && task.canRun()) task.fail(null);
    }

    @Override
    public final void onError(String reason) {
    }

    /**
     * The view must exist, otherwise a NullPointerException is thrown. It is remembered so close
     * can remove its listener.
     */
    public final void setClickAction(int id, Runnable action) {
        View view = findViewSafe(id);
        Objects.requireNonNull(view);
        clickableViews.add(view);
        view.setOnClickListener(new ClickAction4(this, 3, action));
    }

    @Override
    public final void onSourceOpening() {
        RecordingTask task = pendingTask;
        if (task != null && task.canRun()) task.cancel();
    }

    public final Cancelable scheduleWhen(BooleanSupplier task, ResultCallback12 action) {
        requireMainThread();
        // If the slot is not visible or no layout exists, the action completes at once with no
        // value and no error. A ResourceReleaser(0) is returned instead of a task handle.
        if (host.state.expandedSlot(stateHolder.stateType).visibility != View.VISIBLE || rootLayout == null) {
            action.onResult(null, null);
            return new ResourceReleaser(0);
        }
        // Earlier work is cancelled before the new stamp, so only the latest task holds the
        // current sequence. Example: with sequence 4, this call stores 5 and stamps the condition
        // with 5.
        cancelAll();
        long sequence = this.sequence + 1;
        this.sequence = sequence;
        StampedCondition condition = new StampedCondition(this, sequence, task, 0);
        RecordingTask recording = new RecordingTask(host, handler, condition, action);
        pendingTask = recording;
        recording.runSafely(new RecordingSetupRunnable(this, recording, 1));
        return new CancelHandle(this, recording, sequence, 0);
    }

    public final void hideViews(boolean dismiss) {
        requireMainThread();
        // Does nothing unless the expanded slot is currently visible.
        if (host.state.expandedSlot(stateHolder.stateType).visibility != View.VISIBLE) return;
        if (rootLayout != null) rootLayout.setVisibility(View.GONE);
        host.state.setExpandedVisibility(stateHolder.stateType, 8);
        if (secondaryView != null) secondaryView.setVisibility(View.GONE);
    }

    public final Cancelable waitUntil(BooleanSupplier task, ResultCallback12 action) {
        requireMainThread();
        // Unlike the two schedule methods, this neither cancels earlier work nor stamps or stores
        // the task. It runs alongside them and is returned as its own handle.
        RecordingTask recording = new RecordingTask(host, handler, task, action);
        recording.runSafely(new RecordingSetupRunnable(this, recording, 2));
        return recording;
    }

    public final Cancelable scheduleNext(BooleanSupplier task, ResultCallback12 action) {
        requireMainThread();
        cancelAll();
        long sequence = this.sequence + 1;
        this.sequence = sequence;
        // Same as scheduleWhen but without the visibility guard. The condition and handle carry
        // kind 1 instead of 0.
        StampedCondition condition = new StampedCondition(this, sequence, task, 1);
        RecordingTask recording = new RecordingTask(host, handler, condition, action);
        pendingTask = recording;
        recording.runSafely(new RecordingSetupRunnable(this, recording, 3));
        return new CancelHandle(this, recording, sequence, 1);
    }

    public final void cancelAll() {
        // Clears both the pending RecordingTask and the current presentation. currentTask is
        // nulled before cancel, so onChargingResult already returns false during it.
        RecordingTask task = pendingTask;
        if (task != null) {
            task.cancel();
            pendingTask = null;
        }
        IslandPresentation presentation = currentTask;
        if (presentation == null) return;
        currentTask = null;
        presentation.cancel();
    }
}
