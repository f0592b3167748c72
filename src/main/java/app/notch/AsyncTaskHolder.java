package app.notch;

import android.media.session.MediaController;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * One artwork step of an ArtworkMotionController for one track of one media session. Its work
 * runs on the controller's executor and its results on the main handler while the step is the
 * controller's current one. state: 0 idle, 1 compositing, 2 composited, 3 cancelled before
 * compositing.
 */
public final class AsyncTaskHolder implements Cancelable {
    public final ArtworkMotionController owner;
    public final MediaController controller;
    public final String packageName;
    public final long trackId;
    public final ResultCallback12 callback;
    public final AtomicInteger state = new AtomicInteger();
    // Results posted to the main handler and not run yet.
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    public final ArrayList<FutureTask> running = new ArrayList<>();
    public ImageRequestTarget heldTarget;
    public volatile boolean cancelled;
    public boolean finished;

    public AsyncTaskHolder(ArtworkMotionController owner, MediaController controller, String packageName,
                           long trackId, ResultCallback12 callback) {
        this.owner = owner;
        this.controller = controller;
        this.packageName = packageName;
        this.trackId = trackId;
        this.callback = callback;
    }

    public boolean isActive() {
        return !cancelled && !finished && !owner.closed && owner.current == this;
    }

    /** Runs work on the controller's executor; next gets its value on the main thread. */
    public void submit(Callable work, Consumer next) {
        if (!isActive()) return;
        FutureTask task = new FutureTask(new BackgroundTask(this, work, next, 3));
        synchronized (pendingTasks) {
            running.removeIf(FutureTask::isDone);
            running.add(task);
        }
        try {
            ((Executor) owner.callbacks).execute(task);
        } catch (RejectedExecutionException e) {
            complete(null, e);
        }
    }

    /** Ends the step once; the view request it held is let go and callback told. */
    public void complete(Object result, Exception error) {
        if (finished) return;
        finished = true;
        ArrayList<Runnable> posted;
        ArrayList<FutureTask> work;
        synchronized (pendingTasks) {
            posted = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
            work = new ArrayList<>(running);
            running.clear();
        }
        for (Runnable r : posted) owner.mainHandler.removeCallbacks(r);
        for (FutureTask f : work) f.cancel(false);
        ImageRequestTarget held = heldTarget;
        heldTarget = null;
        if (held != null && --held.retryCount == 0 && held.isCleared) {
            owner.releaseArtworkRequest(held);
        }
        if (callback != null) callback.onResult(result, error);
    }

    /**
     * Stops the step. While a composite is being made (state 1) the step only counts as cancelled
     * and ends in execute, once the compositing is over.
     */
    public void retire(boolean interrupt) {
        if (finished) return;
        cancelled = true;
        if (interrupt) {
            synchronized (pendingTasks) {
                for (FutureTask f : running) f.cancel(true);
            }
        }
        if (state.compareAndSet(0, 3) || state.get() != 1) {
            complete(null, new CancellationException("Artwork step retired"));
        }
    }

    @Override
    public void cancel() {
        retire(true);
    }

    /** The main handler cannot take a result: the step can never finish normally. */
    public void release() {
        cancelled = true;
        complete(null, new CancellationException("Artwork step released"));
    }

    /** Runs on the main thread after a composite is made; ends a step cancelled meanwhile. */
    public void execute() {
        if (cancelled && !finished) {
            complete(null, new CancellationException("Artwork step retired"));
        }
    }
}
