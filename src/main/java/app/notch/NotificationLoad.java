/*
 * Cancelable handle for one background load owned by an AnimationBuilder host. load runs a
 * BackgroundTask inside a FutureTask on the controller's single executor. callbacks holds
 * runnables posted to the host handler, and anchorView with pendingCheck a check posted to a view.
 * cancel, on the main thread only, stops all of these and ends through finishWithError, which
 * reports to the listener at most once.
 */
package app.notch;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class NotificationLoad implements Cancelable {
    public final AnimationBuilder host;
    public final ResultCallback12 listener;
    public final ArrayList callbacks;
    public FutureTask loadTask;
    public View anchorView;
    public TaskDispatcher pendingCheck;
    public boolean failed;
    public boolean cancelled;

    public NotificationLoad(AnimationBuilder host, ResultCallback12 listener) {
        this.callbacks = new ArrayList();
        this.host = host;
        this.listener = listener;
    }

    public final void load(final ValueSupplier5 callback, final Consumer callback2) {
        loadTask = new FutureTask(new BackgroundTask(this, callback, callback2, 7));
        Executor actual = host.controller.sceneOwner.singleExecutor;
        // A missing executor throws before anything is submitted, leaving loadTask created but
        // never run.
        if (actual == null) throw new NullPointerException("actual IO executor");
        actual.execute(loadTask);
    }

    @Override
    public final void cancel() {
        View anchorView;
        TaskDispatcher pendingCheck;

        AnimationBuilder.requireMainThread();
        if (cancelled) return;
        cancelled = true;
        if (loadTask != null) loadTask.cancel(true);
        // Each queued runnable is removed from the host handler before the list is emptied, all
        // under the list's monitor.
        synchronized (callbacks) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                Runnable runnable = (Runnable) it.next();
                host.handler.removeCallbacks(runnable);
            }
            callbacks.clear();
        }
        anchorView = this.anchorView;
        if (anchorView != null) {
            pendingCheck = this.pendingCheck;
            if (pendingCheck != null) anchorView.removeCallbacks(pendingCheck);
        }
        this.pendingCheck = null;
        this.anchorView = null;
        ((ArrayList) host.pool).remove(this);
        finishWithError(new CancellationException("Notification constraints cancelled"));
    }

    public final void finishWithError(Exception error) {
        if (failed) return;
        failed = true;
        // Removal from host.pool is skipped while a pending check is still set; cancel removes
        // this load itself before calling here.
        if (pendingCheck == null) ((ArrayList) host.pool).remove(this);
        listener.onResult(null, error);
    }
}
