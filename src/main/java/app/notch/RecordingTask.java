/*
 * Runs one recording-source operation whose outcome reaches a downstream callback at most once,
 * through complete, fail or cancel. The active flag and the getAndSet on downstream decide which
 * terminal call wins. Work hangs off the task in three forms: one current child cancelable from
 * subscribe, background futures from submit, and handler callbacks from postDelayed. clearPending
 * tears all three down. Most entry points demand the main thread and re-check canRun, which turns
 * a lost service or failed ready check into a cancel.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class RecordingTask implements Cancelable {
    /**
     * Starts true, and each terminal path flips it with getAndSet(false), so only the first caller
     * runs cleanup.
     */
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicReference downstream;
    public final BooleanSupplier readyCheck;
    /**
     * Synchronized because cancel may run off the main thread. clearPending copies the set under
     * its lock before cancelling.
     */
    public final Set pendingTasks = Collections.synchronizedSet(new HashSet());
    public final NativeScene owner;
    public final Handler handler;
    public Cancelable activeChild;
    /**
     * Each subscribe takes the next value, for example 1 and then 2, and hands it to that call's
     * dispatcher.
     */
    public long sequence;

    public RecordingTask(NativeScene owner, Handler handler, BooleanSupplier readyCheck, ResultCallback12 downstream) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        Objects.requireNonNull(handler);
        this.handler = handler;
        this.readyCheck = readyCheck;
        this.downstream = new AtomicReference(downstream);
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Recording source View work requires Main");
        }
    }

    public final void subscribe(TaskFactory factory, Consumer consumer) {
        checkMainThread();
        if (!this.canRun()) {
            this.cancel();
            return;
        }
        RecordingTask owner = this;
        long sequence = ++this.sequence;
        try {
            ResultDispatcher dispatcher = new ResultDispatcher(this, sequence, consumer, 9);
            Cancelable child = factory.createTask(dispatcher);
            // A null child throws here, and the catch below turns that into fail().
            Objects.requireNonNull(child, "actual Recording source child cancellation");
            boolean current;
            Cancelable previous = null;
            // The child is swapped in under this task's monitor, the same one clearPending uses.
            // If the task was cancelled meanwhile, the new child is retired at once, so no child
            // outlives the task.
            synchronized (this) {
                current = (Boolean)owner.active.get() != false;
                if (current) {
                    previous = owner.activeChild;
                    owner.activeChild = child;
                }
            }
            if (current) {
                if (previous != null) {
                    owner.dispatchChild(previous);
                }
                return;
            }
            owner.dispatchChild(child);
            return;
        }
        catch (Throwable failure) {
            // Non-Exception throwables are wrapped, because fail() accepts only an Exception.
            owner.fail(failure instanceof Exception ? (Exception)failure : new WrappedException(failure));
            return;
        }
    }

    public final void dispatchChild(Cancelable cancelable) {
        RunnableTask task = new RunnableTask(this, 20, cancelable);
        // On the main thread the child is retired inline. Elsewhere it is posted, and Handler.post
        // returns false when the looper is quitting, which is logged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        } else {
            if (this.handler.post(task)) return;
            CancellationException e = new CancellationException("Recording child Main retirement rejected");
            this.owner.logActionFailure(e);
            return;
        }
    }

    public final boolean canRun() {
        if (this.active.get()) {
            NativeScene owner = this.owner;
            // All three conditions must hold: still active, owner's service active, and readyCheck
            // true.
            if (owner.isActiveService(owner.service) && this.readyCheck.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancel() {
        // Callable from any thread. Downstream receives a CancellationException, delivered inline
        // on the main thread or posted otherwise.
        if (this.active.getAndSet(false)) {
            this.clearPending();
            ResultCallback12 origin = (ResultCallback12)this.downstream.getAndSet(null);
            if (origin != null) {
                CancellationException error = new CancellationException("Recording source/input retired");
                CancelRunnable2 cancelTask = new CancelRunnable2(origin, error, 1);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    cancelTask.run();
                } else if (!this.handler.post(cancelTask)) {
                    this.owner.logActionFailure(error);
                }
            }
        }
    }

    public final void postDelayed(Runnable action, long delayMillis) {
        if (this.active.get()) {
            RunnableTask task = new RunnableTask(this, 22, action);
            // Uses uptime, so 1000 ms uptime plus a 500 ms delay schedules at 1500.
            long scheduledAt = SystemClock.uptimeMillis() + delayMillis;
            // The task is the token, so clearPending's removeCallbacksAndMessages(this) drops the
            // post. A rejected post cancels the task.
            if (!this.handler.postAtTime(task, this, scheduledAt)) {
                this.cancel();
            }
        }
    }

    public final void fail(Exception error) {
        checkMainThread();
        // A non-cancellation error on a task that can no longer run becomes a plain cancel. A
        // CancellationException still goes downstream as given.
        if (!this.canRun() && !(error instanceof CancellationException)) {
            this.cancel();
            return;
        }
        if (this.active.getAndSet(false)) {
            this.clearPending();
            ResultCallback12 target = (ResultCallback12)this.downstream.getAndSet(null);
            if (target != null) {
                target.onResult(null, error);
            } else if (error != null && !(error instanceof CancellationException)) {
                this.owner.logActionFailure(error);
            }
        }
    }

    /** Ends the task with result; only the first of complete, fail and cancel reaches downstream. */
    public final void complete(Object result) {
        checkMainThread();
        if (!this.canRun()) {
            this.cancel();
            return;
        }
        if (this.active.getAndSet(false)) {
            this.clearPending();
            ResultCallback12 target = (ResultCallback12)this.downstream.getAndSet(null);
            if (target != null) {
                target.onResult(result, null);
            }
        }
    }

    public final void submit(CameraHandle task, Consumer owner) {
        checkMainThread();
        if (!this.canRun()) {
            this.cancel();
            return;
        }
        // The future is registered before execution so clearPending can cancel it. active is
        // checked again after the add in case cancel ran on another thread in between.
        CleanupFuture future = new CleanupFuture(this, new BackgroundTask(this, task, owner, 9), 4);
        this.pendingTasks.add(future);
        if (!this.active.get()) {
            future.cancel(true);
            return;
        }
        try {
            this.owner.singleExecutor.execute(future);
        }
        catch (RuntimeException error) {
            future.cancel(true);
            this.fail(error);
        }
    }

    public final void clearPending() {
        this.handler.removeCallbacksAndMessages(this);
        ArrayList pending;
        Set set = this.pendingTasks;
        synchronized (set) {
            pending = new ArrayList(this.pendingTasks);
            this.pendingTasks.clear();
        }
        for (Object futureTask : pending) {
            ((FutureTask) futureTask).cancel(true);
        }
        Cancelable child;
        RecordingTask recordingTask = this;
        // activeChild is taken under the same monitor that subscribe uses for its swap.
        synchronized (recordingTask) {
            child = recordingTask.activeChild;
            recordingTask.activeChild = null;
        }
        if (child != null) {
            this.dispatchChild(child);
        }
    }

    public final void runSafely(Runnable task) {
        RecordingTask recordingTask;
        checkMainThread();
        if (!this.canRun()) {
            this.cancel();
            return;
        }
        try {
            task.run();
            return;
        }
        catch (Throwable failure) {
            recordingTask = this;
            Exception error = failure instanceof Exception ? (Exception)failure : new WrappedException(failure);
            recordingTask.fail(error);
            return;
        }
    }
}
