/*
 * Runs a Callable as a FutureTask and, once it finishes, hands a follow-up to a main-thread
 * handler chosen by dispatchMode. FutureTask calls done after a normal result, an exception or
 * cancellation. The owner is cast to a different controller type in each mode, so whoever builds
 * the task must pair the mode with the matching owner.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class DispatchingFutureTask extends FutureTask {
    public final Consumer callback;
    /**
     * Selects both the owner's type and how the follow-up is scheduled; any value outside 0..5
     * takes the default branch.
     */
    public final int dispatchMode;
    public final Cancelable owner;

    public DispatchingFutureTask(Cancelable owner, Callable callable, Consumer callback, int dispatchMode) {
        super(callable);
        this.dispatchMode = dispatchMode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void done() {
        switch (this.dispatchMode) {
            case 0:
                // A cancelled task posts nothing; the same check guards modes 3, 4, 5 and the
                // default branch.
                if (!isCancelled()) {
                    ((BluetoothMotionController) this.owner).host.mainHandler.post(new ResultRunnable(this, this.callback, 1));
                    return;
                }
                return;
            case 1:
                IslandPresentation control = (IslandPresentation) this.owner;
                // Mode 1 runs even after cancellation. The task first drops itself from
                // pendingTasks. Then, under the pendingRunnables lock, it queues and posts
                // ShowSuccessTask only if the owner is not cancelled, so the check and the add
                // cannot interleave with other code holding that lock.
                synchronized (control.pendingTasks) {
                    control.pendingTasks.remove(this);
                }
                IslandPresentation control2 = (IslandPresentation) this.owner;
                ShowSuccessTask runnable = new ShowSuccessTask(this, 20);
                synchronized (control2.pendingRunnables) {
                    if (!control2.cancelled) {
                        control2.pendingRunnables.add(runnable);
                        ((Handler) control2.host.prefsStore).post(runnable);
                    }
                }
                return;
            case 2:
                SingleNotifController notifController = ((TaskGroup) this.owner).owner;
                DeferredViewTask deferredViewTask = new DeferredViewTask(this, 4, this.callback);
                // getClass throws NullPointerException when the owner's notifController is null,
                // before any work is scheduled.
                notifController.getClass();
                // Mode 2 also skips the cancel check; it runs inline when done is already on the
                // main thread and posts otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deferredViewTask.run();
                    return;
                } else {
                    notifController.mainHandler.post(deferredViewTask);
                    return;
                }
            case 3:
                if (!isCancelled()) {
                    ((TransitionSession) this.owner).host.mainHandler.post(new ActionRunnable6(this, this.callback, 0));
                    return;
                }
                return;
            case 4:
                if (!isCancelled()) {
                    NotchTransitionController controller = (NotchTransitionController) this.owner;
                    // Posted with the controller as the token, so removing callbacks and messages
                    // for that token also drops this follow-up.
                    controller.context.mainHandler.postAtTime(new DeferredRunnable(this, this.callback, 0), controller, SystemClock.uptimeMillis());
                    return;
                }
                return;
            case 5:
                if (!isCancelled()) {
                    ((IslandTransitionSession) this.owner).host.mainHandler.post(new CallbackRunnable(this, this.callback, 0));
                    return;
                }
                return;
            default:
                if (!isCancelled()) {
                    ((VoipContinuation) this.owner).owner.mainHandler.post(new ContinuationRunnable(this, this.callback, 0));
                    return;
                }
                return;
        }
    }
}
