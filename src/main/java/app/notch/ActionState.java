package app.notch;

import android.os.Looper;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * One cancellable, completable step of a scene's action, run on the main thread. Every nested step takes a new
 * generation number and stores its handle in pending; a result (ResultDispatcher kind 10) is taken only while the
 * state is live and the number is still current. The callback hears the end once, by complete or fail.
 */
public final class ActionState implements Cancelable {
    public final IslandContext listener;
    public final boolean flag;
    public final ResultCallback12 callback;
    public Runnable action;
    public Cancelable pending;
    public long generation;
    public boolean cancelled;
    public boolean resolved;

    public ActionState(IslandContext listener, boolean flag, ResultCallback12 callback) {
        this.listener = Objects.requireNonNull(listener);
        this.flag = flag;
        this.callback = Objects.requireNonNull(callback);
    }

    /** Live while neither ended nor cancelled and the owning context is not closed. */
    public final boolean isActive() {
        return !this.cancelled && !this.listener.closed;
    }

    public final void setAction(Runnable action) {
        this.action = action;
    }

    public final void start(Runnable action) {
        this.action = action;
        this.start();
    }

    /** Runs the stored action on the main thread: inline when already there, else posted. */
    public final void start() {
        Runnable step = this.action;
        if (step == null) {
            throw new IllegalStateException("No action to start");
        }
        this.post(step);
    }

    /** Runs work for this state on the main thread; a throwing step ends the state through fail. */
    public final void post(Runnable work) {
        Runnable guarded = () -> {
            if (!this.isActive()) {
                this.cancel();
                return;
            }
            try {
                work.run();
            } catch (Exception ex) {
                this.fail(ex);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else if (!this.listener.mainHandler.post(guarded)) {
            this.fail(new IllegalStateException("Cannot start island action"));
        }
    }

    /** Starts the next step from factory; its result goes to next while this state stays current. */
    public final void then(CallbackDispatcher4 factory, Consumer next) {
        if (this.cancelled) {
            return;
        }
        long step = ++this.generation;
        Cancelable handle = factory.startSession(new ResultDispatcher(this, step, next, 10));
        if (!this.cancelled && this.generation == step) {
            this.pending = handle;
        }
    }

    public final void complete(Object value) {
        if (this.end()) {
            this.callback.onResult(value, null);
        }
    }

    public final void fail(Exception error) {
        if (this.end()) {
            this.callback.onResult(null, error);
        }
    }

    /** Stops the pending step; the callback is not told. */
    @Override
    public final void cancel() {
        this.end();
    }

    /** Marks the state ended once, moves the generation on and stops the pending step. */
    private boolean end() {
        if (this.cancelled) {
            return false;
        }
        this.cancelled = true;
        ++this.generation;
        Cancelable step = this.pending;
        this.pending = null;
        if (step != null) {
            step.cancel();
        }
        return true;
    }
}
