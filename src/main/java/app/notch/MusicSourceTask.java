/*
 * Runs one appearance load for a MusicController. load starts a window-helper task and keeps its
 * handle so cancel can stop it, and runAsync submits background work to the host's single
 * executor. Before each step, valid() checks the controller and the caller's canRun predicate, and
 * cancels the task when either no longer holds. cancel, fail and onError share the cancelled flag,
 * so through these paths the callback receives at most one result.
 */
package app.notch;

import android.os.Looper;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * One music-appearance load owned by a MusicController. After a cancel or a failure it has left
 * host.activeSet, and the callback has been told once.
 */
public final class MusicSourceTask implements Cancelable {

    public final MusicController host;
    public final ResultCallback12 callback;
    public final BooleanSupplier canRun;

    public boolean cancelled;
    public FutureTask future;
    public NotificationAppearanceTask pendingCancel;

    public MusicSourceTask(MusicController host, BooleanSupplier canRun, ResultCallback12 callback) {
        this.host = host;
        this.canRun = canRun;
        this.callback = callback;
    }

    /**
     * Returns false once cancelled. Otherwise a closed controller, an inactive service, a
     * different expanded page or a false canRun calls cancel(), which reports a cancellation to
     * the callback, and then returns false.
     */
    public final boolean valid() {
        if (cancelled) return false;
        MusicController controller = host;
        if (controller.closed || !controller.host.isActiveService(controller.host.service)
                || controller.host.views.expandedPage != controller.container
                || !canRun.getAsBoolean()) {
            cancel();
            return false;
        }
        return true;
    }

    /**
     * Ends the task with an error result but leaves the future and the pending appearance task
     * running. Removing handler messages tokened with this task drops queued work posted for it.
     */
    public final void fail(Exception error) {
        if (cancelled) return;
        cancelled = true;
        ((HashSet) host.activeSet).remove(this);
        host.handler.removeCallbacksAndMessages(this);
        callback.onResult(null, error);
    }

    public final void onError(Exception error) {
        MusicController.checkMainThread();
        if (cancelled || !valid()) return;
        // A CancellationException is passed on as the error. Any other failure is printed and
        // reported as a null error, so the callback receives (null, null).
        if (error instanceof CancellationException) {
            fail(error);
        } else {
            error.printStackTrace();
            fail(null);
        }
    }

    @Override
    public final void cancel() {
        // Off the main thread the cancel is reposted to the main handler, so the state changes
        // below happen only on main.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            host.handler.post(new DispatchRunnable2(this, 14));
            return;
        }
        if (cancelled) return;
        // Fields are cleared and cancelled is set before anything is canceled, so a reentrant
        // cancel returns early at the check above.
        FutureTask streamTask = future;
        future = null;
        NotificationAppearanceTask appearance = pendingCancel;
        pendingCancel = null;
        cancelled = true;
        ((HashSet) host.activeSet).remove(this);
        host.handler.removeCallbacksAndMessages(this);
        CancellationException replacement =
                new CancellationException("Music appearance source replaced");
        if (streamTask != null) streamTask.cancel(true);
        if (appearance != null) {
            try {
                appearance.cancel();
            } catch (Exception failure) {
                // A failure while canceling the appearance task is attached to the reported
                // exception instead of escaping.
                replacement.addSuppressed(failure);
            }
        }
        callback.onResult(null, replacement);
    }

    public final void load() {
        if (!valid()) return;
        // The one-element array goes to the completion callback. The returned handle is kept only
        // if finished[0] is still false and the task was not cancelled during startTask.
        boolean[] finished = new boolean[1];
        NotificationAppearanceTask task = host.host.session.windowHelper.startTask(
                new TaskCompletionCallback(this, 12, finished));
        if (!finished[0] && !cancelled) {
            pendingCancel = task;
        }
    }

    public final void runAsync(Callable action, Consumer success) {
        if (!valid()) return;
        // The future is stored before execute so that cancel can interrupt it. If the executor
        // rejects it, the reference is cleared and the failure goes through onError.
        future = new FutureTask(new BackgroundTask(this, action, success, 4));
        try {
            host.host.singleExecutor.execute(future);
        } catch (Exception failure) {
            future = null;
            onError(failure);
        }
    }
}
