package app.notch;

import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * One decision job of a NotchPresentGate: its steps run on the main thread while the job is
 * active, background reads run on the gate's executor, and the callback gets exactly one result
 * through complete, unless the job is cancelled first.
 */
public final class ScheduledTask3 implements Cancelable {
    public final NotchPresentGate presenter;
    /** A failed step or read starts a retryable job over; any other job completes with FALSE. */
    public final boolean retryable;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public ResultCallback12 callback;
    /** Background reads still running. */
    public final HashSet tasks = new HashSet();
    /** Sequence of the latest background read; an older read's result is dropped. */
    public long sequence;
    /** The latest background read while its result is outstanding. */
    public Future pending;
    /** Whether the running reads may be interrupted when the job ends. */
    public boolean interruptReads = true;
    /** The job's first step; a retry runs it again. */
    private Runnable body;

    public ScheduledTask3(NotchPresentGate presenter, boolean retryable, ResultCallback12 callback) {
        this.presenter = presenter;
        this.retryable = retryable;
        this.callback = callback;
        presenter.pendingJobs.add(this);
    }

    public final boolean isActive() {
        return active.get() && !presenter.closed;
    }

    /** Starts the job: its first step runs on the main thread. */
    public final void setTask(Runnable step) {
        body = step;
        addWaiter(step);
    }

    /** Runs a step on the main thread after the current one, while the job is still active. */
    public final void addWaiter(Runnable step) {
        BackgroundCallable guarded = new BackgroundCallable(this, 5, step);
        dispatch(() -> {
            try {
                guarded.call();
            } catch (Exception error) {
                complete(null, error);
            }
        });
    }

    /** Posts to the gate's main handler; a rejected post cancels the job. */
    public final void dispatch(Runnable action) {
        if (!presenter.mainHandler.postAtTime(action, this, SystemClock.uptimeMillis())) {
            cancel();
        }
    }

    /** Delivers the result once; later calls and calls after cancel do nothing. */
    public final void complete(Boolean result, Exception error) {
        TaskRunner delivery = new TaskRunner(this, result, error, 25);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            presenter.mainHandler.post(delivery);
        }
    }

    /**
     * Runs work on the gate's executor and hands its value to consumer on the main thread. A
     * failed read retries or ends the job, as for a failed step.
     */
    public final void requestAsync(boolean interruptible, Callable work, Consumer consumer) {
        if (!isActive()) {
            return;
        }
        long current;
        synchronized (this) {
            interruptReads = interruptible;
            current = ++sequence;
        }
        GuardedCallback done = new GuardedCallback(this, new AtomicBoolean(), current, consumer);
        FutureTask future = new CleanupFuture(this, () -> {
            Object value;
            try {
                value = work.call();
            } catch (Exception error) {
                done.onResult(null, error);
                return null;
            }
            done.onResult(value, null);
            return null;
        }, 3);
        synchronized (this) {
            if (!active.get()) {
                return;
            }
            tasks.add(future);
            pending = future;
        }
        try {
            presenter.ioExecutor.execute(future);
        } catch (RuntimeException error) {
            future.cancel(false);
            complete(null, error);
        }
    }

    /** Starts the job over from its first step; reads still running are dropped. */
    public final void retry() {
        if (!isActive() || body == null) {
            return;
        }
        FutureTask[] running;
        synchronized (this) {
            ++sequence;
            running = (FutureTask[]) tasks.toArray(new FutureTask[0]);
            tasks.clear();
            pending = null;
        }
        for (FutureTask task : running) {
            task.cancel(interruptReads);
        }
        presenter.mainHandler.removeCallbacksAndMessages(this);
        addWaiter(body);
    }

    @Override
    public final void cancel() {
        if (active.getAndSet(false)) {
            FutureTask[] running;
            synchronized (this) {
                callback = null;
                running = (FutureTask[]) tasks.toArray(new FutureTask[0]);
                tasks.clear();
                pending = null;
            }
            presenter.pendingJobs.remove(this);
            presenter.mainHandler.removeCallbacksAndMessages(this);
            for (FutureTask task : running) {
                task.cancel(interruptReads);
            }
        }
    }
}
