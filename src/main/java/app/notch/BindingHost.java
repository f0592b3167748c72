package app.notch;

import android.media.session.MediaController;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * One music source job of a MusicIslandController: its steps run one after another (values on
 * the scene's single executor, everything else on the main handler) while the job stays valid.
 * The first result or error ends it; callback and completion hear of it once.
 */
public final class BindingHost implements Cancelable {
    public final MusicIslandController owner;
    public MusicNotificationSource source;
    public final BooleanSupplier permit;
    public final ResultCallback12 callback;
    public final boolean uiOnly;
    public MediaController controller;
    /** The view the job's artwork is rendered for; null renders only at an explicit size. */
    public volatile View view;
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicReference<ResultCallback12> completion = new AtomicReference<>();
    public final AtomicReference<ProgressListener2> progress = new AtomicReference<>();
    public final HashSet<Cancelable> cancelables = new HashSet<>();
    // Value steps still running on the executor; each removes itself when done.
    public final Set<CleanupFuture> pendingTasks = Collections.synchronizedSet(new HashSet<>());
    // Token of the messages this job posts on the owner's handler.
    public final Object token = new Object();
    public BindingHost parent;
    /** Moved to a new controller on any change (persistent), or within the same session (retained, or the visible UI source). */
    public boolean persistent;
    public boolean retained;
    public boolean visible;
    /** The owner's session generation (sequence) the job is bound to. */
    public long generation;
    public ContinueMode continueMode;
    public boolean noProgress;
    public boolean scheduled;
    public boolean pending;
    public volatile boolean finished;
    public volatile boolean cancelled;
    // The step in flight and its version; a delivery for an older version is dropped.
    public Object currentTask;
    // Handle of the chained step in flight, kept in cancelables until its result comes.
    public Cancelable stepHandle;
    public long version;
    public boolean running;

    public BindingHost(MusicIslandController owner, MusicNotificationSource source, BooleanSupplier permit,
                       ResultCallback12 callback, boolean uiOnly) {
        this.owner = owner;
        this.source = source;
        this.permit = permit;
        this.callback = callback;
        this.uiOnly = uiOnly;
        this.controller = owner.currentController;
        this.generation = owner.sequence;
    }

    /**
     * Registers the job with its owner; it counts as started from here on. The notification
     * admission starts media jobs on its IO thread; activeSources is synchronized.
     */
    public void start() {
        started.set(true);
        owner.activeSources.add(this);
    }

    public void start(Runnable body) {
        start();
        post(body);
    }

    /** Valid while unfinished, the owner open, the permit holding and its source still the owner's. */
    public boolean isValid() {
        if (finished || cancelled || owner.closed) return false;
        if (source != null && source != owner.actualSource) return false;
        try {
            return permit == null || permit.getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the job may still be moved to another controller: it has not ended and its owner is open. */
    public boolean canRebind() {
        return !finished && !cancelled && !owner.closed;
    }

    /** Runs body on the main thread while the job is valid; a throw ends the job with that error. */
    public void post(Runnable body) {
        if (finished) return;
        if (!owner.handler.postAtTime(new GuardedRunnable(this, body, 2), token, SystemClock.uptimeMillis())) {
            complete(Boolean.FALSE, new RejectedExecutionException("Main handler rejected the music step"));
        }
    }

    /** Computes step's value on the scene's single executor and hands it to next on the main thread. */
    public void submit(ValueProvider step, Consumer next) {
        if (!isValid()) {
            cancel();
            return;
        }
        long expected = ++version;
        running = true;
        CleanupFuture task = new CleanupFuture(this, () -> {
            Object value = null;
            Exception error = null;
            try {
                value = step.get();
            } catch (Exception e) {
                error = e;
            }
            owner.handler.postAtTime(new ResultDelivery(this, expected, error, false, next, value), token, SystemClock.uptimeMillis());
            return null;
        }, 5);
        currentTask = task;
        pendingTasks.add(task);
        try {
            owner.host.singleExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            pendingTasks.remove(task);
            currentTask = null;
            running = false;
            complete(Boolean.FALSE, e);
        }
    }

    public void chain(ServiceTaskBase step, Consumer next) {
        chain(step, true, true, next);
    }

    /**
     * Starts step and passes its result to next. checkBefore skips a step once the job is no
     * longer valid; checkAfter drops the result then. The step's handle is kept in cancelables
     * until its result comes.
     */
    public void chain(ServiceTaskBase step, boolean checkBefore, boolean checkAfter, Consumer next) {
        if (!beginStep(checkBefore)) return;
        long expected = version;
        Cancelable handle;
        try {
            handle = step.dispatch((value, error) -> {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliverStep(expected, value, error, checkAfter, next);
                } else {
                    owner.handler.post(() -> deliverStep(expected, value, error, checkAfter, next));
                }
            });
        } catch (Exception e) {
            running = false;
            complete(Boolean.FALSE, e);
            return;
        }
        keepStep(expected, handle);
    }

    /** The same for a step that reports through a ResultDispatcher (kinds 15 and 16 lead back here). */
    public void chain(TaskFactory2 step, boolean checkBefore, boolean checkAfter, Consumer next) {
        if (!beginStep(checkBefore)) return;
        long expected = version;
        Cancelable handle;
        try {
            handle = step.createTask2(new ResultDispatcher(this, expected, next, checkAfter ? 15 : 16));
        } catch (Exception e) {
            running = false;
            complete(Boolean.FALSE, e);
            return;
        }
        keepStep(expected, handle);
    }

    public boolean beginStep(boolean checkBefore) {
        MusicIslandController.ensureMainThread();
        if (finished) return false;
        if (checkBefore && !isValid()) {
            cancel();
            return false;
        }
        version++;
        running = true;
        return true;
    }

    public void keepStep(long expected, Cancelable handle) {
        if (handle == null) return;
        if (version == expected && !finished) {
            currentTask = handle;
            stepHandle = handle;
            cancelables.add(handle);
        } else {
            handle.cancel();
        }
    }

    public void deliverStep(long expected, Object value, Exception error, boolean checkAfter, Consumer next) {
        if (version != expected || finished) return;
        if (error == null && checkAfter && !isValid()) {
            cancel();
            return;
        }
        new ResultDelivery(this, expected, error, true, next, value).run();
    }

    /** Drops the handle of the chained step whose result is being delivered. */
    public void clearState() {
        Cancelable handle = stepHandle;
        stepHandle = null;
        if (handle != null) cancelables.remove(handle);
    }

    /** Ends the job: the first call wins; pending steps are stopped and both callbacks are told. */
    public void complete(Boolean result, Throwable error) {
        if (finished) return;
        finished = true;
        version++;
        running = false;
        currentTask = null;
        stepHandle = null;
        owner.activeSources.remove(this);
        owner.handler.removeCallbacksAndMessages(token);
        ArrayList<Cancelable> handles = new ArrayList<>(cancelables);
        cancelables.clear();
        Exception failure = error == null || error instanceof Exception ? (Exception) error : new RuntimeException(error);
        for (Cancelable handle : handles) {
            try {
                handle.cancel();
            } catch (Exception e) {
                owner.host.logActionFailure(e);
            }
        }
        if (callback != null) callback.onResult(result, failure);
        ResultCallback12 done = completion.getAndSet(null);
        if (done != null) done.onResult(result, failure);
    }

    /** The deadline of a waiting job passed: it ends as done. */
    public void onTimeout() {
        complete(Boolean.TRUE, null);
    }

    @Override
    public void cancel() {
        if (finished) return;
        cancelled = true;
        CleanupFuture[] tasks;
        synchronized (pendingTasks) {
            tasks = pendingTasks.toArray(new CleanupFuture[0]);
        }
        for (CleanupFuture task : tasks) task.cancel(true);
        complete(Boolean.FALSE, new CancellationException("Music source cancelled"));
    }

    /** Forgets the job in its owner, without reporting anything. */
    public void release() {
        owner.activeSources.remove(this);
        cancelables.clear();
    }
}
