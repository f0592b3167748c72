/*
 * Runs a single catalog load on a shared one-thread executor and delivers the outcome back on the
 * main thread. load must be called once, on the main thread. It stores the callback and submits a
 * DelayedRunnable bound to this loader. postResult wraps the snapshot or the error in a
 * DispatchTask7 and posts it to the main Handler, using this loader as the message token. close
 * clears the callback, removes every message with that token and cancels the submitted future.
 */
package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CatalogLoader implements AutoCloseable {
    /**
     * Shared by every loader: one thread and room for two queued tasks. With no rejection handler
     * given, the default abort policy throws RejectedExecutionException for a further submit, and
     * load passes that exception to postResult.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            1,
            1,
            10L,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(2),
            new NamedDaemonThreadFactory(5));

    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile ResultCallback9 callback;
    public volatile Future<?> task;
    public volatile boolean closed;
    public boolean started;

    static {
        // Lets the single thread exit after 10 idle seconds, so an idle pool keeps no thread
        // alive.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public CatalogLoader(Context context) {
        appContext = Objects.requireNonNull(
                context.getApplicationContext(),
                "application context");
    }

    public void postResult(List<AppEntry> snapshot, RuntimeException error) {
        if (closed) {
            return;
        }

        // The token lets close remove a dispatch that has not run yet. postAtTime returns false
        // when the main looper is quitting, and the loader then closes itself.
        if (!mainHandler.postAtTime(new DispatchTask7(this, snapshot, error, 10), this, SystemClock.uptimeMillis())) {
            close();
        }
    }

    public void load(ResultCallback9 callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Catalog owner requires Main");
        }

        // started is only read and written on the main thread, so each instance accepts one load.
        if (closed || started) {
            throw new IllegalStateException("Catalog request already used");
        }

        started = true;
        this.callback = callback;

        try {
            task = EXECUTOR.submit(new DelayedRunnable(this, 14));
        } catch (RuntimeException error) {
            postResult(null, error);
        }
    }

    @Override
    public void close() {
        closed = true;
        callback = null;
        mainHandler.removeCallbacksAndMessages(this);

        Future<?> active = task;
        task = null;

        // cancel(true) interrupts a running task. remove also drops a FutureTask from the executor
        // queue if it has not started yet.
        if (active != null) {
            active.cancel(true);

            if (active instanceof Runnable) {
                EXECUTOR.remove((Runnable) active);
            }
        }
    }
}
