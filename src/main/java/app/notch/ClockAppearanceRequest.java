/*
 * A single clock-appearance request that the controller tracks in its pending set until the
 * request ends. isValid ties the request to live UI state and cancels it once that state is gone.
 * submit runs background work on the owner's single executor. fail, handleError and cancel are the
 * ending paths shown here, and each calls the callback with a null result. The volatile finished
 * flag stops a second report, and the teardown happens on the main thread.
 */
package app.notch;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class ClockAppearanceRequest implements Cancelable {
    public final ResultDispatcher callback;
    public final ConditionCheck condition;
    public final NotchOverlayController controller;
    public FutureTask task;
    public Cancelable source;
    /**
     * Set by fail and cancel before the callback runs. It is volatile so checks on other threads
     * see the change.
     */
    public volatile boolean finished;

    public ClockAppearanceRequest(NotchOverlayController notchOverlayController, ConditionCheck conditionCheck, ResultDispatcher resultDispatcher) {
        this.controller = notchOverlayController;
        this.condition = conditionCheck;
        this.callback = resultDispatcher;
    }

    /**
     * True only while the controller is open, the owner's service is active, the primary view's
     * parent is the expanded container and the condition's subscriber is active. A failed check
     * cancels the request, so the callback has then already heard. A request that had already
     * finished returns false without reporting again.
     */
    public final boolean isValid() {
        if (this.finished) {
            return false;
        }
        if (!this.finished) {
            NotchOverlayController controller = this.controller;
            if (!controller.closed) {
                NativeScene scene = controller.owner;
                if (scene.isActiveService(scene.service) && this.controller.primaryView.getParent() == this.controller.owner.views.expandedContainer && ((MainThreadSubscriber) this.condition.target).isActive()) {
                    return true;
                }
            }
        }
        this.cancel();
        return false;
    }

    /**
     * Reports at most once. Before the callback runs, the request leaves the controller's pending
     * set and every handler callback or message tokened with this request is dropped.
     */
    public final void fail(Exception exc) {
        if (!this.finished) {
            this.finished = true;
            this.controller.pending.remove(this);
            this.controller.handler.removeCallbacksAndMessages(this);
            this.callback.onResult(null, exc);
        }
    }

    /**
     * Any non-Exception throwable is wrapped first. This must run on the clock main thread, as the
     * assertion enforces.
     */
    public final void handleError(Throwable throwable) {
        Exception exception;
        if (throwable instanceof Exception) {
            exception = (Exception) throwable;
        } else {
            exception = new WrappedException(throwable);
        }
        NotchOverlayController.assertClockMainThread();
        // If the request is no longer valid, isValid() has already cancelled it and reported a
        // CancellationException.
        if (!this.finished && isValid()) {
            // The listed types reach the callback unchanged. Anything else is printed and reported
            // as a null error: for example, a RejectedExecutionException from submit leads to the
            // callback receiving (null, null).
            if ((exception instanceof CancellationException) || (exception instanceof AppRuntimeException) || (exception instanceof WrappedException) || (exception instanceof InvalidStateException) || (exception instanceof UnboundStateException)) {
                fail(exception);
            } else {
                exception.printStackTrace();
                fail(null);
            }
        }
    }

    @Override // app.notch.Cancelable
    public final void cancel() {
        // Off the main thread, nothing changes here and a DeferredAction is posted to the
        // controller's handler instead. The teardown below runs only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.controller.handler.post(new DeferredAction(this, 19));
        } else if (!this.finished) {
            // The task and source are taken and nulled, and finished is set, before any outside
            // cancel runs. A re-entrant cancel from the source therefore sees finished and
            // returns.
            FutureTask futureTask = this.task;
            this.task = null;
            Cancelable holder = this.source;
            this.source = null;
            this.finished = true;
            this.controller.pending.remove(this);
            this.controller.handler.removeCallbacksAndMessages(this);
            CancellationException cancellationException = new CancellationException("Clock appearance source replaced");
            if (futureTask != null) {
                // Passing true lets the cancel interrupt the executor thread if the task is
                // already running.
                futureTask.cancel(true);
            }
            if (holder != null) {
                // A failing source cancel still lets the report go out; its exception is attached
                // to the CancellationException as a suppressed exception.
                try {
                    holder.cancel();
                } catch (Exception suppressed) {
                    cancellationException.addSuppressed(suppressed);
                }
            }
            this.callback.onResult(null, cancellationException);
        }
    }

    /**
     * Starts background work only while the request is valid. If the executor refuses the task,
     * the task is cleared and the error goes through handleError.
     */
    public final void submit(Callable callable, Consumer consumer) {
        if (isValid()) {
            // The task is stored before execute, so a cancel can reach it even if the executor
            // starts it at once.
            FutureTask futureTask = new FutureTask(new BackgroundTask(this, callable, consumer, 0));
            this.task = futureTask;
            try {
                this.controller.owner.singleExecutor.execute(futureTask);
            } catch (Throwable th2) {
                this.task = null;
                handleError(th2);
            }
        }
    }
}
