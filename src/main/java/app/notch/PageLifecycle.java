/*
 * Tracks one appearance I/O job for a NotificationPageManager and delivers its outcome to a
 * one-shot callback. startIo submits a FutureTask to the page's I/O executor, and runIfActive runs
 * follow-up work only while the callback is pending and the page session is still bound.
 * completeWithError and cancel both run on the main thread and end by nulling callback, so at most
 * one result is delivered.
 */
package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

public final class PageLifecycle implements Cancelable {
    public final NotificationPageManager page;
    public ResultCallback12 callback;
    public int retireCount;
    public Cancelable inner;
    public FutureTask task;
    public Runnable timeoutCallback;

    public PageLifecycle(NotificationPageManager page, ResultCallback12 callback) {
        this.page = page;
        this.callback = callback;
    }

    public final void startIo() {
        final NotificationPageManager page = this.page;
        task = new FutureTask(new BluetoothResultHandler(this, 8));
        try {
            page.ioExecutor.execute(task);
        } catch (Exception ex) {
            page.reportFailure("appearance-io", ex);
            completeWithError(ex);
        }
    }

    public final void runIfActive(Runnable action) {
        if (callback != null) {
            NotificationController controller = page.session;
            if (controller != null && controller.host.isBound()) {
                try {
                    action.run();
                } catch (Exception ex) {
                    completeWithError(ex);
                }
                return;
            }
        }
        completeWithError(new CancellationException("Native page retired"));
    }

    public final void completeWithError(final Exception error) {
        NotificationPageManager.requireMainThread();
        final ResultCallback12 target;
        // Swapping callback to null under this monitor lets exactly one caller take the target;
        // later calls return with no side effects.
        synchronized (this) {
            target = callback;
            callback = null;
        }
        if (target == null) return;
        retireCount++;
        final Runnable local = this.timeoutCallback;
        if (local != null) page.mainHandler.removeCallbacks(local);
        page.pendingTasks.remove(this);
        target.onResult(null, error);
    }

    @Override
    public final void cancel() {
    	NotificationPageManager.requireMainThread();
        if (callback == null) return;
        // retireCount rises here and again in completeWithError, so a cancel moves it by two, e.g.
        // from 0 to 2.
        retireCount++;
        if (task != null) task.cancel(true);
        if (inner != null) inner.cancel();
        inner = null;
        
        completeWithError(new CancellationException("Page lifecycle cancelled"));
    }
}
