/*
 * One cancelable unit of face-appearance work: submit runs a Callable on the owner's single
 * executor, and failures or cancellation go to the callback. The cancelled flag makes cancel and
 * fail one-shot. While live, the request sits in the owner's pending collection. Ending it removes
 * it from there and drops handler messages posted with it as token. isStillValid rechecks the
 * owner and the predicate, and cancels the request when any check fails.
 */
package app.notch;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class FaceAppearanceRequest implements Cancelable {
    public final ResultDispatcher callback;
    public final ConditionCheck2 predicate;
    public volatile boolean cancelled;
    public final NotchOverlayController owner;
    public NotificationAppearanceTask cancelable;
    public FutureTask task;

    @Override
    public final void cancel() {
        // Off the main thread nothing is changed here; the work is deferred through the owner's
        // handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            owner.handler.post(new DispatchRunnable2(this, 2));
            return;
        }
        if (cancelled) return;

        FutureTask futureTask = task;
        // Fields are read and cleared first, so the cancellation below acts on a fixed snapshot.
        task = null;

        NotificationAppearanceTask cancelableTask = cancelable;
        cancelable = null;

        cancelled = true;

        owner.pending.remove(this);
        owner.handler.removeCallbacksAndMessages(this);

        CancellationException cancellation = new CancellationException("Face appearance source replaced");

        if (futureTask != null) {
            // Passing true interrupts the executor thread if the callable is already running.
            futureTask.cancel(true);
        }

        if (cancelableTask != null) {
            try {
                cancelableTask.cancel();
            } catch (Exception suppressed) {
                // A failing inner cancel does not stop the report; it travels as a suppressed
                // exception on the CancellationException.
                cancellation.addSuppressed(suppressed);
            }
        }

        callback.onResult(null, cancellation);
    }

    public FaceAppearanceRequest(NotchOverlayController owner, ConditionCheck2 predicate, ResultDispatcher callback) {
        this.owner = owner;
        this.predicate = predicate;
        this.callback = callback;
    }

    public final void fail(Exception exception) {
        if (cancelled) {
            return;
        }
        cancelled = true;
        owner.pending.remove(this);
        owner.handler.removeCallbacksAndMessages(this);

        callback.onResult(null, exception);
    }

    public final boolean isStillValid() {
        if (cancelled) return false;
        if (!cancelled && !owner.closed && owner.owner.isActiveService(owner.owner.service) && owner.primaryView.getParent() == owner.owner.views.expandedContainer && predicate.getAsBoolean()) {
            return true;
        }
        cancel();
        return false;
    }

    public final void onError(Throwable e) {
        // Errors and other non-Exception throwables are wrapped so that fail always receives an
        // Exception.
        Exception exception = (e instanceof Exception) ? (Exception) e : new WrappedException(e);

        NotchOverlayController.assertFaceMainThread();
        if (cancelled) return;
        if (!isStillValid()) {
            return;
        }
        if (!(exception instanceof CancellationException) && !(exception instanceof AppRuntimeException)
                && !(exception instanceof WrappedException) && !(exception instanceof InvalidStateException) && !(exception instanceof UnboundStateException)) {
            fail(exception);
            return;
        }
        fail(exception);
    }

    public final void submit(Callable task2, Consumer apply) {
        if (!isStillValid()) return;

        // The task is stored before execute so that cancel can reach it.
        FutureTask futureTask = this.task = new FutureTask(new BackgroundTask(this, task2, apply, 2));
        try {
            owner.owner.singleExecutor.execute(futureTask);
        } catch (Throwable e) {
            // If the executor rejects the task, the request fails through onError instead of
            // throwing to the caller.
            this.task = null;
            onError(e);
        }
    }
}
