/*
 * Cancelable wrapper that moves work for a NotchMusicController onto its main-thread Handler and
 * finishes at most once. post runs guarded work inline on the main looper or queues it with this
 * object as the token, and tryFinish sets finished and purges that token's messages. completeWith
 * reports the outcome to the callback, while cancel tears down the inner operation without calling
 * it.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;

public final class MainThreadTask implements Cancelable {
    public final ResultCallback12 callback;
    public final Object lock;
    public final NotchMusicController owner;
    public OnceRunnable task;
    public Cancelable inner;
    public volatile boolean finished;
    public long scheduledAt;

    public MainThreadTask(NotchMusicController owner, ResultCallback12 callback) {
        this.lock = new Object();
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Queued work uses the current uptime and this object as token, so tryFinish can remove it.
     * The finished check shares the lock with tryFinish, so nothing is queued after finishing.
     */
    public final void post(Runnable action) {
        Runnable guarded = new RunnableTask(this, 10, action);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
            return;
        }
        synchronized (this.lock) {
            if (finished) return;
            ((Handler) owner.handlerOrPreview).postAtTime(guarded, this, SystemClock.uptimeMillis());
        }
    }

    public final boolean tryFinish() {
        synchronized (this.lock) {
            if (finished) return false;
            finished = true;
            ((Handler) owner.handlerOrPreview).removeCallbacksAndMessages(this);
            return true;
        }
    }

    public final void completeWith(Exception error) {
        if (!tryFinish()) return;
        ((HashSet) owner.startsOrOnIconOrLaunches).remove(this);
        Cancelable startingInner = inner;
        inner = null;
        final ResultCallback12 call = this.callback;
        // Only an error cancels the inner operation; if that cancel throws, the callback still
        // gets the error before the throwable propagates.
        if (error != null && startingInner != null) {
            try {
                startingInner.cancel();
            } catch (Throwable th) {
                call.onResult(null, error);
                throw th;
            }
        }
        
        call.onResult(null, error);
    }

    @Override
    public final void cancel() {
        // Off the main thread, a RefreshTask is posted under this token instead. Only the
        // main-thread path unregisters the task, finishes and cancels inner.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (this.lock) {
                ((Handler) owner.handlerOrPreview).postAtTime(new RefreshTask(this, 2), this, SystemClock.uptimeMillis());
                return;
            }
        }
        owner.unregister(task);
        if (!tryFinish()) return;
        ((HashSet) owner.startsOrOnIconOrLaunches).remove(this);
        if (inner != null) inner.cancel();
        inner = null;
    }
}
