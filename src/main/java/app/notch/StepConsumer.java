/*
 * Runs one step of a MainThreadCancellable chain when the previous step's result arrives. Step 0
 * checks that the small notification slot is hidden, islands are not suppressed and notification
 * windows exist, then runs callable 3 on the single executor with step 1 next; otherwise the chain
 * finishes. Step 1 runs callable 2 and forwards the Boolean it received to a ConsumerCallback.
 * Step 2 completes with null, and any other step finishes.
 */
package app.notch;

import android.view.View;

import java.util.Objects;
import java.util.function.Consumer;

public final class StepConsumer implements Consumer {
    public final int step;
    public final MainThreadCancellable owner;

    public StepConsumer(MainThreadCancellable owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void accept(Object result) {
        switch (this.step) {
            case 0: {
                MainThreadCancellable multiState = this.owner;
                Void postedResult = (Void) result;
                // A visible slot, suppression or an empty or null windows list all skip to finish.
                if (multiState.scheduler.pageStates.smallSlot(NotchLayoutType.NOTIFICATION).visibility != View.VISIBLE) {
                    IslandAnimationController scheduler = multiState.scheduler;
                    if (!IslandSuppressor.suppressed && scheduler.host.notificationWindows != null
                            && !multiState.scheduler.host.notificationWindows.isEmpty()) {
                        IslandAnimationController current = multiState.scheduler;
                        Objects.requireNonNull(current);
                        IndexedCallable callable = new IndexedCallable(current, 3);
                        StepConsumer next = new StepConsumer(multiState, 1);
                        // Each scheduled task gets a fresh attempt id and replaces inner, so inner
                        // holds the handle of the latest task.
                        long attempt = multiState.attemptId = 1L + multiState.attemptId;
                        DelayedFutureTask task = new DelayedFutureTask(multiState, callable, attempt, next, 1);
                        multiState.inner = new CancelAction(task, 2);
                        multiState.owner.singleExecutor.execute(task);
                        return;
                    }
                }
                multiState.finish();
                return;
            }
            case 1: {
                Boolean postedResult = (Boolean) result;
                MainThreadCancellable multiState = this.owner;
                IslandAnimationController scheduler = multiState.scheduler;
                Objects.requireNonNull(scheduler);
                IndexedCallable callable = new IndexedCallable(scheduler, 2);
                ConsumerCallback callback = new ConsumerCallback(multiState, 11, postedResult);
                // Same scheduling as step 0, with the attempt id again raised by one.
                long attempt = multiState.attemptId += 1L;
                DelayedFutureTask task = new DelayedFutureTask(multiState, callable, attempt, callback, 1);
                multiState.inner = new CancelAction(task, 2);
                multiState.owner.singleExecutor.execute(task);
                return;
            }
            case 2: {
                Void postedResult = (Void) result;
                this.owner.complete(null);
                return;
            }
            default: {
                Void postedResult = (Void) result;
                this.owner.finish();
                return;
            }
        }
    }
}
