/*
 * Wraps a callable and its result callback so the owning session can cancel the work once from the
 * main thread. Cancelling unregisters the task, removes any pending main-thread post, interrupts
 * the running future and reports a CancellationException to the callback.
 */
package app.notch;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

public final class CancellableNativeTask implements Cancelable {
    public final NotificationSession owner;
    public final Callable callable;
    public final ResultCallback12 callback;
    public FutureTask future;
    public volatile DispatchTask7 pending;
    public volatile boolean cancelled;

    public CancellableNativeTask(NotificationSession owner, Callable callable, ResultCallback12 callback) {
        this.owner = owner;
        this.callable = callable;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        NotificationSession.requireMainThread();
        if (cancelled) {
            return;
        }
        FutureTask future = this.future;
        DispatchTask7 pending = this.pending;
        // Set before anything else is torn down, so a repeated call stops at the check above and
        // the callback hears of cancellation only once.
        cancelled = true;
        owner.tasks.remove(this);
        this.future = null;
        this.pending = null;
        if (pending != null) {
            owner.mainHandler.removeCallbacks(pending);
        }
        if (future != null) {
            future.cancel(true);
        }
        callback.onResult(null, new CancellationException("Multi native IO cancelled"));
    }
}
