/*
 * Guards work delivered to one ResultCallback12 for a NativeScene. runSafely, onError,
 * subscribeActual and submitToExecutor require the main looper, and they cancel instead of running
 * once the subscriber is no longer live. clearPending retires outstanding work of three kinds
 * together: handler callbacks tokened with this instance, FutureTasks in pendingTasks, and one
 * upstream child Cancelable. The active flag changes only through getAndSet(false) in onError and
 * cancel, so only the first of them clears pending work and reports to the callback, either with
 * the error or with a CancellationException.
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

/**
 * 主线程订阅器：管理子任务、后台任务与延迟回调，取消或失败时统一回收并通知下游。
 */
public final class MainThreadSubscriber implements Cancelable {
    public final NativeScene downstream;
    /**
     * getAndSet(null) hands the callback to exactly one caller, so it is told at most once.
     */
    public final AtomicReference<ResultCallback12> downstreamRef;

    public final Handler handler;
    public final BooleanSupplier condition;
    /**
     * Starts true; nothing in this class sets it back after it turns false.
     */
    public final AtomicBoolean active = new AtomicBoolean(true);

    public final Set<FutureTask<?>> pendingTasks = Collections.synchronizedSet(new HashSet<>());
    public Cancelable upstream;
    public long sequence;

    public MainThreadSubscriber(NativeScene callback,
                                Handler handler,
                                BooleanSupplier condition,
                                ResultCallback12 observer) {
        this.downstream = Objects.requireNonNull(callback);
        this.handler = Objects.requireNonNull(handler);
        this.condition = condition;
        this.downstreamRef = new AtomicReference<>(observer);
    }

    public void runSafely(Runnable action) {
        checkMainThread();
        // Cancelling rather than just returning retires pending work and notifies the callback.
        // Repeat calls are harmless because cancel checks the flag.
        if (!isActive()) {
            cancel();
            return;
        }
        try {
            action.run();
        } catch (Throwable first) {
            // Errors and other non-Exception throwables are wrapped so onError always receives an
            // Exception.
            onError(first instanceof Exception ? (Exception) first : new WrappedException(first));
        }
    }

    public boolean isActive() {
        return active.get() && downstream.isActiveService(downstream.service) && condition.getAsBoolean();
    }

    public void onError(Exception failure) {
        checkMainThread();
        // A non-cancellation failure that arrives once the subscriber is no longer live becomes a
        // cancel, so a still-held callback gets a CancellationException instead. A
        // CancellationException passes on to the flag check.
        if (!isActive() && !(failure instanceof CancellationException)) {
            cancel();
            return;
        }
        if (active.getAndSet(false)) {
            clearPending();
            ResultCallback12 current = downstreamRef.getAndSet(null);
            if (current != null) {
                current.onResult(null, failure);
            } else if (failure != null && !(failure instanceof CancellationException)) {
                downstream.logActionFailure(failure);
            }
        }
    }

    @Override
    public void cancel() {
        if (active.getAndSet(false)) {
            clearPending();
            ResultCallback12 observer = downstreamRef.getAndSet(null);
            if (observer != null) {
                CancellationException cancelled = new CancellationException("Clock source/input retired");
                CancelRunnable2 task = new CancelRunnable2(observer, cancelled, 0);
                // The cancellation runs inline on the main thread and is otherwise posted to the
                // handler. If the handler refuses the post, the cancellation is only logged.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run();
                } else if (!handler.post(task)) {
                    downstream.logActionFailure(cancelled);
                }
            }
        }
    }

    public void dispatchUpstream(Cancelable actual) {
        DeferredAction2 retire = new DeferredAction2(this, 12, actual);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            retire.run();
            return;
        }
        // This post carries no token, so removeCallbacksAndMessages(this) in clearPending cannot
        // remove a pending retirement.
        if (!handler.post(retire)) {
            CancellationException rejected = new CancellationException("Clock child Main retirement rejected");
            downstream.logActionFailure(rejected);
        }
    }

    public void clearPending() {
        handler.removeCallbacksAndMessages(this);
        ArrayList<FutureTask<?>> retired;
        synchronized (pendingTasks) {
            retired = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        // Tasks are cancelled from a copy after the lock is released, interrupting any that are
        // running.
        for (FutureTask<?> task : retired) {
            task.cancel(true);
        }
        Cancelable child;
        synchronized (this) {
            child = upstream;
            upstream = null;
        }
        if (child != null) {
            dispatchUpstream(child);
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Clock source View work requires Main");
        }
    }


    /**
     * 按调用方传入的延迟排队执行 Runnable，以 uptimeMillis 为基准。
     */
    public void schedule(Runnable runnable, long delay) {
        if (!active.get()) {
            return;
        }
        DeferredAction2 scheduled = new DeferredAction2(this, 11, runnable);
        // Example: a delay of 250 at uptime 10,000 gives a due time of 10,250, and a delay of 0 is
        // due at once.
        long due = SystemClock.uptimeMillis() + delay;
        // The instance is the token so clearPending can drop the callback; a refused post cancels
        // the subscriber.
        if (!handler.postAtTime(scheduled, this, due)) {
            cancel();
        }
    }

    /** 在主线程让源创建子任务并记下其取消句柄；已失效时立即回收该子任务。 */
    public void subscribeActual(TaskFactory2 source, Consumer childCallback) {
        checkMainThread();
        if (!isActive()) {
            cancel();
            return;
        }
        ResultDispatcher token = new ResultDispatcher(this, ++sequence, childCallback, 1);
        try {
            Cancelable child = source.createTask2(token);
            // A null child throws here and is reported through onError below.
            Objects.requireNonNull(child, "actual Clock source child cancellation");
            boolean retire;
            synchronized (this) {
                // The flag is rechecked under the lock because cancel may already have run, during
                // createTask2 or from another thread. In that case the child is retired instead of
                // kept.
                retire = !active.get();
                if (!retire) {
                    upstream = child;
                }
            }
            if (retire) {
                dispatchUpstream(child);
            }
        } catch (Throwable first) {
            onError(first instanceof Exception ? (Exception) first : new WrappedException(first));
        }
    }

    /**
     * 把后台任务提交到执行器；提交失败时取消任务并走同一错误处理。
     */
    public void submitToExecutor(Producer producer, Consumer observer) {
        checkMainThread();
        if (!isActive()) {
            cancel();
            return;
        }
        FutureTask<?> worker = new CleanupFuture(this, new BackgroundTask(this, producer, observer, 1), 0);
        pendingTasks.add(worker);
        if (!active.get()) {
            worker.cancel(true);
            return;
        }
        try {
            // A rejecting executor throws a RuntimeException; the task is then cancelled and the
            // failure reported.
            downstream.singleExecutor.execute(worker);
        } catch (RuntimeException e) {
            worker.cancel(true);
            onError(e);
        }
    }

    /** 不带延迟地排队执行。 */
    public void post(Runnable runnable) {
        schedule(runnable, 0);
    }
}
