/*
 * One cancelable unit of presentation work for a RoundNotifPresenter, registered in its
 * pendingTasks on construction and removed when it fails or is cancelled. The alive flag gates
 * everything. isAlive also cancels the task once the presenter stops owning the service,
 * runGuarded and postToMain route work through that check, and a caught exception ends in fail.
 * fail delivers the error to the callback at most once on the main thread, and cancel never calls
 * it.
 */
package app.notch;

import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceTask implements Cancelable {
    public final RoundNotifPresenter scheduler;
    public final AtomicBoolean alive;
    public final HashSet tasks;
    public CompletionAdapter callback;
    public RetrieverTask task;
    public boolean done;

    public ServiceTask(RoundNotifPresenter scheduler, CompletionAdapter callback) {
        this.alive = new AtomicBoolean(true);
        this.tasks = new HashSet();
        this.scheduler = scheduler;
        // requireOwnership runs before the task is registered, so a throw there leaves
        // pendingTasks untouched.
        scheduler.requireOwnership();
        this.callback = callback;
        scheduler.pendingTasks.add(this);
    }

    public final boolean isAlive() {
        if (!alive.get()) return false;
        if (!scheduler.isOwningService()) {
            cancel();
            return false;
        }
        return true;
    }

    public final void runGuarded(Runnable action) {
        if (!isAlive()) return;
        try {
            action.run();
        } catch (Exception ex) {
            scheduler.getClass();
            fail(ex);
        }
    }

    public final void postToMain(Runnable action) {
        if (!isAlive()) return;
        final Runnable guarded = new TaskDispatcher(this, 15, action);
        // postAtTime returns false when the looper is exiting; the task is then cancelled before
        // the exception is thrown.
        if (!scheduler.handler.postAtTime(guarded, this, SystemClock.uptimeMillis())) {
            cancel();
            throw new IllegalStateException("Main looper rejected presentation work");
        }
    }

    public final void fail(final Exception ex) {
        // Off the main thread, the error is posted as an ErrorNotifier instead, so the callback is
        // never called on this thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postToMain(new ErrorNotifier(this, ex, 1));
            return;
        }
        
        // compareAndSet makes this the single change from alive to dead, so a concurrent cancel or
        // a second fail returns here.
        if (!isAlive() || !alive.compareAndSet(true, false)) return;
        
        final CompletionAdapter target;
        synchronized (this) {
            target = callback;
            callback = null;
        }
        scheduler.pendingTasks.remove(this);
        scheduler.handler.removeCallbacksAndMessages(this);
        target.onResult(null, ex);
    }

    @Override
    public final void cancel() {
        if (!alive.getAndSet(false)) return;
        
        final RetrieverTask currentTask;
        final FutureTask<?>[] snapshot;
        
        // State is captured and cleared under the monitor, and the futures and the current task
        // are cancelled after leaving it.
        synchronized (this) {
            currentTask = task;
            task = null;
            callback = null;
            snapshot = (FutureTask<?>[]) tasks.toArray(new FutureTask[0]);
            tasks.clear();
        }
        
        scheduler.pendingTasks.remove(this);
        scheduler.handler.removeCallbacksAndMessages(this);
        
        for (FutureTask<?> item : snapshot) {
            item.cancel(true);
        }
        if (currentTask != null) {
            currentTask.cancel();
        }
    }
}
