/*
 * Routes the outcome of an asynchronous call to one of many targets, chosen by the kind code given
 * at construction. The target is cast to the type that its kind expects, so a mismatched pair
 * throws ClassCastException. Most branches act only on the exception. Some forward it to a host's
 * error report, some ignore CancellationException, and some move to the main thread before acting.
 * Kinds 7 and 10 also read the result object, as a Boolean or a FailureReport. Kinds outside 0 to
 * 28 treat the target as a TaskCompletionCallback.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;

public final class ErrorDispatcher implements ResultCallback12 {

    /**
     * Selects the branch in onResult; values 0 to 28 have their own cases, and any other value,
     * negatives included, uses the default.
     */
    public final int kind;
    /**
     * Receiver of the outcome; its runtime type must match what the kind expects.
     */
    public final Object target;

    public ErrorDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        switch (kind) {
            // Completes the motion controller with whatever error arrived, null included.
            case 0:
                ((BluetoothMotionController) this.target).complete(exc);
                return;
            // Hands the error, null included, to the guarded task's owner host.
            case 1:
                ((GuardedTask) this.target).owner.host.reportError(exc);
                return;
            case 2:
                DownloadIslandController downloadIslandController = (DownloadIslandController) this.target;
                downloadIslandController.getClass();
                // Failures other than cancellation are logged as an action failure on the
                // controller's host; a null error or a cancellation does nothing.
                if (exc != null && !(exc instanceof CancellationException)) {
                    downloadIslandController.host.logActionFailure(exc);
                    return;
                }
                return;
            case 3:
                ((TaskCallback3) this.target).onResult(null, exc);
                return;
            case 4:
                ScopedResources scopedResources = (ScopedResources) this.target;
                scopedResources.getClass();
                if (exc != null && !(exc instanceof CancellationException)) {
                    ((NotificationController) scopedResources.source).host.getClass();
                    return;
                }
                return;
            case 5:
                MultiNotifPage multiNotifPage = (MultiNotifPage) this.target;
                multiNotifPage.getClass();
                // Runs the main-thread check. The outcome counts only while the page is both
                // pending and attached. An exception from setUp dismisses the page with that error
                // instead of propagating.
                MultiNotifPage.checkMainThread();
                if (multiNotifPage.pending && multiNotifPage.attached) {
                    if (exc != null) {
                        multiNotifPage.dismiss(exc);
                        return;
                    }
                    try {
                        multiNotifPage.setUp();
                        return;
                    } catch (Exception setUpError) {
                        multiNotifPage.dismiss(setUpError);
                        return;
                    }
                }
                return;
            case 6:
                PageChangeCallback pageChangeCallback = (PageChangeCallback) this.target;
                if (exc != null) {
                    ((MultiNotifPage) pageChangeCallback.owner).host.onError(exc);
                    return;
                } else {
                    pageChangeCallback.getClass();
                    return;
                }
            case 7:
                ServiceTask serviceTask = (ServiceTask) this.target;
                Boolean result = (Boolean) obj;
                // Under the task's lock, the first outcome marks it done and drops its task
                // reference. Later outcomes, or any arriving after alive turned false, are
                // dropped. The result is posted to the main thread outside the lock.
                synchronized (serviceTask) {
                    if (serviceTask.done || !serviceTask.alive.get()) {
                        return;
                    }
                    serviceTask.done = true;
                    serviceTask.task = null;
                }
                serviceTask.postToMain(new TaskRunner(serviceTask, exc, result, 23));
                return;
            case 8:
                IconLoadRequest request = (IconLoadRequest) this.target;
                request.getClass();
                // The error, which may be null, is wrapped and handed to the request's main-thread
                // runner.
                request.runOnMain(new ErrorDelivery(request, exc, 1));
                return;
            case 9:
                MusicController musicController = (MusicController) this.target;
                if (exc != null) {
                    musicController.host.reportError(exc);
                    return;
                } else {
                    musicController.getClass();
                    return;
                }
            case 10:
                FailureReport failureReport = (FailureReport) obj;
                SourceDispatchTask sourceDispatchTask = (SourceDispatchTask) this.target;
                try {
                    // The report and error go to the source's IO executor; if submitting throws,
                    // the task is cancelled and the failure is logged under "source-dispatch".
                    sourceDispatchTask.source.ioExecutor.execute(new DispatchTask7(sourceDispatchTask, failureReport, exc, 4));
                    return;
                } catch (RuntimeException dispatchError) {
                    sourceDispatchTask.cancel();
                    NotifIntake.logFailure("source-dispatch", dispatchError);
                    return;
                }
            case 11:
                QueuedCancellable queuedCancellable = (QueuedCancellable) this.target;
                RunnableTask runnableTask = new RunnableTask(queuedCancellable, 0, exc);
                NotchMusicController notchMusicController = queuedCancellable.queue;
                notchMusicController.getClass();
                // Runs inline on the main thread; otherwise it is posted to the controller's
                // main-thread Handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnableTask.run();
                    return;
                } else {
                    ((Handler) notchMusicController.handlerOrPreview).post(runnableTask);
                    return;
                }
            case 12:
                CancelableTask cancelableTask = (CancelableTask) this.target;
                cancelableTask.getClass();
                RunnableTask runnableTask2 = new RunnableTask(cancelableTask, 1, exc);
                NotchMusicController notchMusicController2 = cancelableTask.owner;
                notchMusicController2.getClass();
                // Same main-thread rule as kind 11, using the Handler of the cancelable task's
                // owner.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnableTask2.run();
                    return;
                } else {
                    ((Handler) notchMusicController2.handlerOrPreview).post(runnableTask2);
                    return;
                }
            case 13:
                ((NotificationController) this.target).host.getClass();
                if (exc != null) {
                    boolean cancelled = exc instanceof CancellationException;
                    return;
                }
                return;
            case 14:
                RefreshJobHandle refreshJobHandle = (RefreshJobHandle) this.target;
                refreshJobHandle.getClass();
                MainThreadNotificationRemover.ensureMainThread();
                // Runs the main-thread check; a handle that was not cancelled clears its job
                // before finishing with the error.
                if (!refreshJobHandle.cancelled) {
                    refreshJobHandle.job = null;
                    refreshJobHandle.finish(exc);
                    return;
                }
                return;
            case 15:
                if (exc != null) {
                    ContactLease contactLease = (ContactLease) this.target;
                    // Only a non-null error retires the lease, and only while the lease is still
                    // active.
                    if (contactLease.isActive()) {
                        contactLease.retire(exc);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                QuickContentController quickContentController = (QuickContentController) this.target;
                if (exc != null) {
                    quickContentController.reportError(exc);
                    return;
                } else {
                    quickContentController.getClass();
                    return;
                }
            case 17:
                ((Exception[]) this.target)[0] = exc;
                return;
            case 18:
                ((QuickViewController) this.target).getClass();
                if (exc != null) {
                    exc.toString();
                    return;
                }
                return;
            case 19:
                // Cancellation is not forwarded; any other non-null error goes to the dispatcher.
                if (exc != null && !(exc instanceof CancellationException)) {
                    ((CallbackDispatcher) this.target).accept(exc);
                    return;
                }
                return;
            case 20:
                ((AnimationPair) this.target).config.reportError(exc);
                return;
            case 21:
                ((ViewStateWrapper) this.target).owner2.reportError(exc);
                return;
            case 22:
                // The flag is true exactly when no error arrived; for example, a null exception
                // gives true.
                Boolean succeeded = exc == null;
                ((CallDelayPolicy) this.target).onResult(succeeded, exc);
                return;
            case 23:
                Boolean succeeded2 = exc == null;
                ((CallDelayPolicy) this.target).onResult(succeeded2, exc);
                return;
            case 24:
                Boolean succeeded3 = exc == null;
                ((MusicSwitchCallback) this.target).onResult(succeeded3, exc);
                return;
            case 25:
                ((TaskCallback) this.target).onResult(null, exc);
                return;
            case 26:
                ((ResultDispatcher) this.target).onResult(null, exc);
                return;
            case 27:
                ((TaskCallback) this.target).onResult(null, exc);
                return;
            case 28:
                ((ErrorDispatcher) this.target).onResult(null, exc);
                return;
            default:
                ((TaskCompletionCallback) this.target).onResult(null, exc);
                return;
        }
    }
}
