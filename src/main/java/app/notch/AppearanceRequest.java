/*
 * Tracks one asynchronous download-appearance request. Work goes to the scene's single executor,
 * and results come back tagged with a generation token. runIfAttached applies them only while the
 * host view is still attached. A non-null callback means the request is still open. finish clears
 * it and bumps generation, so late results no longer match, then calls the callback at most once.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * host.first is the NativeScene, host.second the RelativeLayout being shown, and host.third the
 * Handler that carries messages posted with this object as token.
 */
public final class AppearanceRequest implements Cancelable {
    public final AuthorityNode host;
    public final ConditionCheck executor;
    public CompletionAdapter callback;
    public Cancelable cancellable;
    public DelayedFutureTask pendingTask;
    /**
     * Result token counter. submit and finish both increment it, and ResultDispatcher kind 2
     * accepts only a result whose token still equals it.
     */
    public long generation;

    public AppearanceRequest(AuthorityNode host, ConditionCheck executor, CompletionAdapter callback) {
        this.host = host;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * The failure is always logged. Only a CancellationException or a message containing "UNBOUND"
     * is passed on as the error; any other exception completes the request with a null error.
     */
    public final void fail(Exception exception) {
        ((NativeScene) host.first).logActionFailure(exception);
        String msg = exception.getMessage();
        finish((exception instanceof CancellationException || msg != null && msg.contains("UNBOUND"))
                ? exception : null);
    }

    public final void finish(Exception error) {
        if (callback == null) return;
        // Bumped before anything else, so a result already in flight with the old token is
        // dropped.
        generation++;
        ((Handler) host.third).removeCallbacksAndMessages(this);
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        CompletionAdapter active = callback;
        // Cleared before onResult runs, so a re-entrant finish or cancel from inside the callback
        // returns at once.
        callback = null;
        Cancelable activeCall = cancellable;
        cancellable = null;
        // The running call is cancelled only on an error path; a normal finish leaves it alone.
        if (error != null && activeCall != null) activeCall.cancel();
        active.onResult(null, error);
    }

    public final void runIfAttached(Runnable action) {
        if (callback == null) return;
        NativeScene host = (NativeScene) this.host.first;
        // The action runs only if the scene still serves its service, the controller is active and
        // the layout is still inside the expanded container. Otherwise the request is cancelled,
        // which needs the main thread.
        if (!host.isActiveService(host.service)
                || !((DownloadIslandController) executor.target).isActive()
                || ((RelativeLayout) this.host.second).getParent() != host.views.expandedContainer) {
            cancel();
            return;
        }
        try {
            action.run();
        } catch (Exception exception) {
            fail(exception);
        }
    }

    public final void submit(Callable work, Consumer consumer) {
        // Pre-increment makes this task's token the new generation, so results of any earlier task
        // stop matching.
        long token = ++generation;
        DelayedFutureTask task = pendingTask = new DelayedFutureTask(this, work, token, consumer, 0);
        try {
            ((NativeScene) host.first).singleExecutor.execute(task);
        } catch (Exception ex) {
            // If the executor refuses the task, the request ends through fail.
            fail(ex);
        }
    }

    @Override
    public final void cancel() {
        // Must run on the main thread. Any other thread gets an IllegalStateException and nothing
        // is finished.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Download appearance requires Main");
        }
        finish(new CancellationException("Download appearance cancelled"));
    }
}
