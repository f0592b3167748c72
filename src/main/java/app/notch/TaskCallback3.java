/*
 * Serves as one CallCallback for many task owners, chosen by kind, and does each owner's
 * completion bookkeeping before the result moves on. Most kinds clear a pending reference or
 * remove the finished task from a tracking collection. They then run a follow-up, forward the
 * result to a next callback, or report the error. Several kinds write true into a shared
 * one-element boolean array. Some read their task from a one-element array only when the callback
 * fires, so that slot can be filled after construction.
 */
package app.notch;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class TaskCallback3 implements CallCallback {
    public final int kind;
    public final Object ref;
    public final Object state;
    public final Object callback;

    public TaskCallback3(Object ref, Object state, Object callback, int kind) {
        this.kind = kind;
        this.ref = ref;
        this.state = state;
        this.callback = callback;
    }

    /**
     * Sets the same fields as the general constructor, with the flag array in state and the
     * Cancelable in ref.
     */
    public TaskCallback3(boolean[] flags, Cancelable cancelable, ResultCallback12 resultCallback, int kind) {
        this.kind = kind;
        this.state = flags;
        this.ref = cancelable;
        this.callback = resultCallback;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        switch (this.kind) {
            case 0:
                final Runnable runnable = (Runnable) this.callback;
                IndexedTarget indexedTarget = (IndexedTarget) this.ref;
                // Kind 0 must run on the main thread. The flag is set and pending is cleared
                // before the active check, so an inactive target still records completion. An
                // error, or an exception thrown by the runnable, goes to failWith.
                QuickJobGuard.requireMainThread();
                ((boolean[]) this.state)[0] = true;
                indexedTarget.pending = null;
                if (indexedTarget.isActive()) {
                    try {
                        if (error != null) {
                            indexedTarget.failWith(error);
                            return;
                        } else {
                            runnable.run();
                            return;
                        }
                    } catch (Exception e) {
                        indexedTarget.failWith(e);
                        return;
                    }
                }
                return;
            case 1:
                final MultiNotifStepRunnable multiNotifStepRunnable = (MultiNotifStepRunnable) this.callback;
                RefreshContinuation refreshContinuation = (RefreshContinuation) this.ref;
                ((boolean[]) this.state)[0] = true;
                refreshContinuation.delegate = null;
                // Kind 1 follows the same pattern, but skips the step when the continuation is
                // done or its owner cannot show.
                if (!refreshContinuation.done && refreshContinuation.owner.canShow()) {
                    try {
                        if (error != null) {
                            refreshContinuation.failWith(error);
                            return;
                        } else {
                            multiNotifStepRunnable.run();
                            return;
                        }
                    } catch (Exception e) {
                        refreshContinuation.failWith(e);
                        return;
                    }
                }
                return;
            // Kind 2 releases the validator before forwarding, so the callback sees it already
            // released.
            case 2:
                ((boolean[]) this.state)[0] = true;
                ((MusicTapValidator) this.ref).release();
                ((ResultCallback12) this.callback).onResult((Void) result, error);
                return;
            case 3:
                MusicController musicController = (MusicController) this.ref;
                MainThreadSubscriber finishedTask = ((MainThreadSubscriber[]) this.state)[0];
                ((Set) musicController.container).remove(finishedTask);
                IslandContext sceneOwner = musicController.host;
                // The error is filtered first. With no next callback, only a non-null error that
                // is not a CancellationException is reported, so a cancel ends quietly.
                Exception filteredError = PendingTaskSet.filterError(sceneOwner, error);
                ResultCallback12 nextCallback = (ResultCallback12) this.callback;
                if (nextCallback != null) {
                    nextCallback.onResult((Void) result, filteredError);
                    return;
                } else if (filteredError != null && !(filteredError instanceof CancellationException)) {
                    sceneOwner.reportError(filteredError);
                    return;
                } else {
                    return;
                }
            case 4:
                final Runnable runnable2 = (Runnable) this.callback;
                NotificationExpander notificationExpander = (NotificationExpander) this.ref;
                // Kind 4 mirrors kind 0, but checks the native view thread and canExpand.
                ScopedResources.requireNativeViewThread();
                ((boolean[]) this.state)[0] = true;
                notificationExpander.pendingOperation = null;
                if (notificationExpander.canExpand()) {
                    try {
                        if (error != null) {
                            notificationExpander.failWith(error);
                            return;
                        } else {
                            runnable2.run();
                            return;
                        }
                    } catch (Exception e) {
                        notificationExpander.failWith(e);
                        return;
                    }
                }
                return;
            case 5:
                NotificationSession hostState = ((NotificationController) this.ref).host;
                // On error, the Runnable in state runs first. A notification is shown only on
                // success, and only when findMatching returns a non-null item different from the
                // stored one.
                if (error != null) {
                    ((Runnable) this.state).run();
                }
                NotificationEntry pending = (NotificationEntry) this.callback;
                NotificationItem notif = pending.notification;
                NotificationItem resolved = hostState.findMatching(notif);
                if (error == null && resolved != null && resolved != notif) {
                    NotificationSession.showNotification(hostState, pending.key, resolved);
                    return;
                }
                return;
            case 6:
                Void recordingResult = (Void) result;
                RecordingBindings recordingBindings = (RecordingBindings) this.ref;
                RecordingTask task = ((RecordingTask[]) this.state)[0];
                recordingBindings.activeTasks.remove(task);
                ProgressListener2 progressListener = (ProgressListener2) this.callback;
                if (progressListener != null) {
                    progressListener.onResult(recordingResult, error);
                    return;
                } else if (error != null && !(error instanceof CancellationException)) {
                    recordingBindings.host.reportError(error);
                    return;
                } else {
                    return;
                }
            case 7:
                Void subscriberResult = (Void) result;
                PendingTaskSet pendingTaskSet = (PendingTaskSet) this.ref;
                MainThreadSubscriber subscriber = ((MainThreadSubscriber[]) this.state)[0];
                pendingTaskSet.tasks.remove(subscriber);
                // Kind 7 always forwards, so its callback must be non-null.
                Exception filterError = PendingTaskSet.filterError(pendingTaskSet.owner, error);
                ((ResultCallback12) this.callback).onResult(subscriberResult, filterError);
                return;
            case 8:
                TorchController torchController = (TorchController) this.ref;
                HashSet torchTasks = torchController.pendingWork;
                RecordingTask[] recordingTasks = (RecordingTask[]) this.state;
                torchTasks.remove(recordingTasks[0]);
                RecordingTask doneTask = recordingTasks[0];
                // Kind 8 clears hideTask and retainedTask if either holds the finished task.
                // Without a callback it reports any non-null error, CancellationException
                // included.
                if (torchController.hideTask == doneTask) {
                    torchController.hideTask = null;
                }
                if (torchController.retainedTask == doneTask) {
                    torchController.retainedTask = null;
                }
                ResultCallback12 torchCallback = (ResultCallback12) this.callback;
                if (torchCallback != null) {
                    torchCallback.onResult((Void) result, error);
                    return;
                } else if (error != null) {
                    torchController.reportError(error);
                    return;
                } else {
                    return;
                }
            // Any other kind acts like kind 2, for a WeatherProofRequest.
            default:
                ((boolean[]) this.state)[0] = true;
                ((WeatherProofRequest) this.ref).release();
                ((TaskCallback4) this.callback).onResult((Void) result, error);
                return;
        }
    }
}
