/*
 * Tracks one progress job of a music presenter: it records the presenter's generation when created
 * and wraps a MusicProgressTask in a FutureTask. cancel stops the job and its watchdog and reports
 * a CancellationException through finish. Without a callback, finish drops the task from the
 * presenter's pending tasks; otherwise it publishes the outcome on the main thread.
 */
package app.notch;

import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

public final class ProgressTask {

    public final MusicPresenter owner;
    public final long startVersion;
    public final boolean async;
    public final BooleanSupplier condition;
    public final ResultCallback12 callback;
    public final FutureTask future;
    public volatile boolean cancelled;
    public boolean published;
    public volatile ConditionalUpdateTask watchdog;

    public ProgressTask(MusicPresenter owner, boolean async,
                           BooleanSupplier condition, ResultCallback12 callback) {
        this.owner = owner;
        this.startVersion = owner.generation;
        this.async = async;
        this.condition = condition;
        this.callback = callback;
        this.future = new FutureTask(new MusicProgressTask(this, async));
    }

    public final void cancel() {
        // cancelled is volatile, so the job sees it from another thread; future.cancel(true) also
        // interrupts it.
        cancelled = true;
        future.cancel(true);
        // The volatile watchdog is read once, so the null check and the removal use the same
        // instance.
        ConditionalUpdateTask scheduled = watchdog;
        if (scheduled != null) {
            owner.handler.removeCallbacks(scheduled);
        }
        finish(new CancellationException("Actual Music progress cancelled"));
    }

    public final void finish(Exception error) {
        if (callback == null) {
            owner.pendingTasks.remove(this);
            return;
        }
        Runnable publish = new TaskDispatcher(this, 5, error);
        // On the main thread the publish runs inline; otherwise it is posted to the presenter's
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            publish.run();
        } else {
            owner.handler.post(publish);
        }
    }
}
