/*
 * Routes one asynchronous completion, onResult(value, error), to one of nine handlers chosen by
 * kind, casting target and argument to the types that handler expects. Several cases check that
 * the target is still current, then either fail it with the error or run the argument Runnable.
 * Others remove the task held in the argument's first array slot from a collection and report any
 * error. Kind 0 also marks the request handle stopped, detaches it from its owner and forwards the
 * result to a TaskCallback4.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CallbackDispatcher2 implements CallCallback {
    /**
     * Selects the branch in onResult: values 0 through 7 have their own case, and every other
     * value, including negatives, takes the default branch.
     */
    public final int kind;
    /**
     * The object the completion acts on; its concrete type depends on kind, and a mismatch fails
     * with ClassCastException at the cast.
     */
    public final Object target;
    /**
     * Depending on kind, this is a TaskCallback4 to forward to, a Runnable to run on success, or a
     * one-element array whose slot holds the finished task.
     */
    public final Object argument;

    public CallbackDispatcher2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onResult(Object resultValue, Exception error) {
        // Assigned only in kind 0, where it carries either the incoming error or a replacement
        // cancellation.
        Exception resolvedError;
        switch (kind) {
            case 0: {
                Void result = (Void) resultValue;
                RequestHandle worker = (RequestHandle) target;
                AuthorityNode.requireMainThread();
                // The stopped flag lets a handle finish at most once; a second completion for the
                // same handle is ignored and the callback is not called again.
                if (!(worker.stopped)) {
                    // Read before the handle is marked stopped and cleared, so the check sees the
                    // handle's state as it was when the result arrived.
                    boolean stillCurrent = worker.canReload();
                    worker.stopped = true;
                    worker.pendingCall = null;
                    AuthorityNode owner = worker.owner;
                    // The owner's slot is cleared only if it still points at this exact handle, so
                    // a newer handle stored there is left in place.
                    if (owner.third == worker) {
                        owner.third = null;
                    }
                    // If canReload was false, even a successful completion with a null error
                    // reaches the callback as a CancellationException.
                    resolvedError = stillCurrent
                            ? error
                            : new CancellationException("Actual system-call operation changed");
                    ((TaskCallback4) argument)
                            .onResult(result, resolvedError);
                }
                break;
            }
            case 1: {
                Void result = (Void) resultValue;
                TransitionSession session = (TransitionSession) target;
                // getClass() throws NullPointerException on a null target before the main-thread
                // check runs.
                session.getClass();
                ArtworkMotionController.requireMainForCall();
                // A session that is no longer current drops the completion: neither fail nor the
                // Runnable runs.
                if (session.isCurrent()) {
                    if (error != null) {
                        session.fail(error);
                    } else {
                        session.runIfCurrent((Runnable) argument);
                    }
                }
                break;
            }
            case 2: {
                Void result = (Void) resultValue;
                TimerController adapter = (TimerController) target;
                // The task is removed whether the work succeeded or failed.
                adapter.tasks.remove(((MainThreadSubscriber[]) argument)[0]);
                // Cancellations count as normal endings and are not logged; any other error is.
                if (error != null && !(error instanceof CancellationException)) {
                    adapter.host.logActionFailure(error);
                }
                break;
            }
            case 3: {
                Void result = (Void) resultValue;
                NotchTransitionController controller = (NotchTransitionController) target;
                controller.getClass();
                ArtworkMotionController.requireMainForTorch();
                if (controller.isCurrent()) {
                    if (error != null) {
                        controller.fail(error);
                    } else {
                        controller.runIfCurrent((Runnable) argument);
                    }
                }
                break;
            }
            case 4: {
                Void result = (Void) resultValue;
                TorchController torch = (TorchController) target;
                torch.pendingWork.remove(((RecordingTask[]) argument)[0]);
                // Compared by identity, so retainedTask is cleared only when it is this very task.
                if (torch.retainedTask == ((RecordingTask[]) argument)[0]) {
                    torch.retainedTask = null;
                }
                if (error != null) {
                    torch.reportError(error);
                }
                break;
            }
            case 5: {
                Void result = (Void) resultValue;
                RecordingOwner panel = (RecordingOwner) target;
                panel.activeTasks.remove(((RecordingTask[]) argument)[0]);
                if (error != null) {
                    panel.host.logActionFailure(error);
                }
                break;
            }
            case 6: {
                Boolean value = (Boolean) resultValue;
                // Only a null error together with Boolean.TRUE counts as allowed; a null value,
                // FALSE or any error is treated as denied.
                boolean allowed = error == null && Boolean.TRUE.equals(value);
                IncomingCallGuard guard = (IncomingCallGuard) target;
                // handled records the raw outcome before the validity check below.
                guard.handled = allowed;
                // Example: value TRUE with no error but an invalid guard sets handled to true, yet
                // the callback receives FALSE. The original error is passed along either way.
                Boolean granted = allowed && guard.isStillValid();
                ((TaskCallback4) argument)
                        .onResult(granted, error);
                break;
            }
            case 7: {
                Void result = (Void) resultValue;
                IslandTransitionSession session = (IslandTransitionSession) target;
                session.getClass();
                ArtworkMotionController.requireMainForCallMotion();
                if (session.isSessionCurrent()) {
                    if (error != null) {
                        session.reportFailure(error);
                    } else {
                        session.runIfCurrent((Runnable) argument);
                    }
                }
                break;
            }
            // Covers kind 8 and any other value, with the same current-check pattern as kinds 1, 3
            // and 7.
            default: {
                Void result = (Void) resultValue;
                VoipContinuation job = (VoipContinuation) target;
                job.getClass();
                CallOverlayController.requireMainThread();
                if (job.isCurrent()) {
                    if (error != null) {
                        job.fail(error);
                    } else {
                        job.runIfCurrent((Runnable) argument);
                    }
                }
                break;
            }
        }
    }
}
