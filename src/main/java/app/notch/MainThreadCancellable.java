/*
 * Runs a chain of asynchronous steps on the main thread until it is cancelled or the supplied
 * condition turns false. scheduleNext asks the scheduler's scene owner for a continuation and
 * keeps its handle in inner. complete and fail end the chain and report once through the callback.
 * attemptId is raised on every scheduling and on every ending, and each continuation is built with
 * the value current when it was scheduled.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class MainThreadCancellable implements Cancelable {
    public final NativeScene owner;
    public final IslandAnimationController scheduler;
    public final BooleanSupplier condition;
    public final ResultCallback12 callback;
    public final Handler handler;
    public Cancelable inner;
    /**
     * Raised by scheduleNext, cancel, complete and fail. A continuation holding an older value
     * belongs to an attempt that has been replaced.
     */
    public long attemptId;
    public boolean cancelled;

    public MainThreadCancellable(NativeScene owner, BooleanSupplier condition, ResultCallback12 callback) {
        this.handler = new Handler(Looper.getMainLooper());
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.scheduler = owner.session.getAnimationController();
        this.condition = condition;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calling cancel off the main thread throws; the handler and state are meant for the
            // main looper only.
            throw new IllegalStateException("g2 requires Main");
        } else if (!this.cancelled) {
            this.cancelled = true;
            ++this.attemptId;
            if (this.inner != null) {
                this.inner.cancel();
                this.inner = null;
            }
        }
    }

    public void runSafely() {
        DispatchRunnable2 isActive = new DispatchRunnable2(this, 17);
        // The step runs only while the chain is active. An exception it throws goes to fail, which
        // reports it through the callback.
        if (this.isActive()) {
            try {
                isActive.run();
            } catch (Exception error) {
                this.fail(error);
            }
        }

    }

    public boolean isActive() {
        return !this.cancelled && this.condition.getAsBoolean();
    }

    public void scheduleNext() {
        StepConsumer step = new StepConsumer(this, 2);
        long currentAttempt = ++this.attemptId;
        ResultDispatcher continuation = new ResultDispatcher(this, currentAttempt, step, 6);
        AccessibilityService service = this.owner.service;
        IslandAnimationController gonDispatcher = this.scheduler;
        ScopedContinuation inner = gonDispatcher.sceneOwner.newWeatherLifecycle(continuation);
        // Only keep the handle if no newer attempt started meanwhile
        if (this.isActive() && currentAttempt == this.attemptId) {
            this.inner = inner;
        } else {
            // A handle that is no longer current is cancelled at once instead of being stored.
            inner.cancel();
        }

    }

    /**
     * Ends the chain with a result: reported at most once, like fail, and only while active.
     */
    public void complete(Object result) {
        if (this.isActive()) {
            this.cancelled = true;
            ++this.attemptId;
            this.inner = null;
            this.callback.onResult(result, null);
        }
    }

    /**
     * Ends the chain with a null result.
     */
    public void finish() {
        complete(null);
    }

    /**
     * A pending handle is cancelled only when error is non-null. With a null error the handle is
     * dropped without cancelling, and the callback receives (null, null).
     */
    public void fail(Exception error) {
        if (this.isActive()) {
            this.cancelled = true;
            ++this.attemptId;
            Cancelable failedDelay = this.inner;
            this.inner = null;
            if (error != null && failedDelay != null) {
                failedDelay.cancel();
            }

            this.callback.onResult(null, error);
        }
    }
}
