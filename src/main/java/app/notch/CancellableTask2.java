/*
 * A cancelable unit of download work whose posted steps run on the owner's main-thread handler. A
 * sequence counter rises on every child start, every submit and on abort, so only the newest child
 * or background task matches it. Each post is tagged with this object as the handler token, so
 * abort can drop everything still queued in one call. The callback is invoked only from abort,
 * which marks the task cancelled, removes it from the owner's active set and reports the error, or
 * null, once.
 */
package app.notch;

import android.os.Looper;
import android.os.SystemClock;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class CancellableTask2 implements Cancelable {
    public final BooleanSupplier condition;
    public Cancelable child;
    public volatile boolean cancelled;
    public ResultCallback12 callback;
    public final DownloadIslandController owner;
    public DeviceTask task;
    public long sequence;

    public CancellableTask2(DownloadIslandController controller, BooleanSupplier condition, ResultCallback12 callback) {
        this.owner = controller;
        this.condition = condition;
        this.callback = callback;
        // Registration locks the owner's shared set because abort removes the task under the same
        // lock.
        synchronized (controller.activeTasks) {
            controller.activeTasks.add(this);
        }
    }

    public final void start(ResultFactory factory, Runnable runnable) {
        this.startChild(factory, runnable, new CallbackDispatcher(this, 7));
    }

    public final void startChild(final ResultFactory factory, final Runnable runnable, Consumer consumer) {
        final long current;
        Cancelable childCancel = factory.create(new CompletionAdapter(this, current = ++this.sequence, consumer, runnable));
        Objects.requireNonNull(childCancel, "Real Download child cancellation");
        // Keep the child only if nothing newer was started meanwhile
        if (this.cancelled) {
            childCancel.cancel();
            return;
        }
        // If another startChild, submit or abort ran during factory.create, sequence has moved on
        // (for example current is 4 but sequence is now 5). This child is then stale and is
        // cancelled.
        if (current != this.sequence) {
            childCancel.cancel();
            return;
        }
        this.child = childCancel;
    }

    public final boolean canRun() {
        return !this.cancelled && this.owner.isActive() && this.condition.getAsBoolean();
    }

    @Override
    public final void cancel() {
        if (this.cancelled) {
            return;
        }
        // Off the main thread, abort is posted tagged with this object, timed at now so it runs as
        // soon as the queue reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.abort(new CancellationException("Download source cancelled"));
        } else {
            this.owner.mainHandler.postAtTime(new CancelRunnable(this, 8), this, SystemClock.uptimeMillis());
        }
    }

    public final void post(Runnable runnable) {
        this.postDelayed(runnable, 0L);
    }

    public final void postDelayed(Runnable r, long delay) {
        // postAtTime returns false when the looper is exiting. The task then cancels itself, since
        // the step can never run.
        if (!this.owner.mainHandler.postAtTime(new ChainedRunnable(this, r), this, SystemClock.uptimeMillis() + delay)) {
            this.cancel();
        }
    }

    public final void abort(Exception error) {
        ResultCallback12 callback;
        // abort must run on the main thread; cancel posts to reach it from other threads.
        DownloadIslandController.ensureMainThread();
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        // Raising sequence makes every sequence number handed out before this point stale.
        ++this.sequence;
        this.owner.mainHandler.removeCallbacksAndMessages(this);
        synchronized (this.owner.activeTasks) {
            this.owner.activeTasks.remove(this);
        }
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        Cancelable childCancel = this.child;
        this.child = null;
        // With a null error the child reference is dropped but the child itself is not cancelled.
        if (error != null && childCancel != null) {
            childCancel.cancel();
        }
        // The callback field is cleared before the call, and the cancelled flag set above stops
        // any second report.
        callback = this.callback;
        this.callback = null;
        callback.onResult(null, error);
    }

    public final void runIfActive(Runnable runnable) {
        if (this.cancelled) {
            return;
        }
        // The owner and the condition are checked when the step runs, not when it was posted. If
        // either fails, the whole task is cancelled; if the step throws, the task aborts with that
        // exception.
        if (this.canRun()) {
            try {
                runnable.run();
            } catch (Exception ex) {
                this.abort(ex);
            }
        } else {
            this.cancel();
        }
    }

    public final void submit(Callable callable, Consumer action, Consumer consumer) {
        DeviceTask deviceTask;
        long current;
        // A new background task supersedes any earlier one by taking the next sequence number.
        current = ++this.sequence;
        deviceTask = new DeviceTask(this, callable, current, action, consumer);
        this.task = deviceTask;
        try {
            this.owner.host.singleExecutor.execute(deviceTask);
        } catch (Exception ex) {
            // If the executor throws, the exception is dispatched to consumer, but only while the
            // task can still run.
            deviceTask.cancel(true);
            this.task = null;
            this.runIfActive(new ExceptionDispatch(consumer, ex, 0));
        }
    }
}
