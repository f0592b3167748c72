/*
 * Adapts a single completion signature, a result object plus an error, to thirty owners chosen by
 * kind. The constructor stores kind and two untyped references, and onResult casts primary,
 * secondary and the result to the types that kind expects, so a mismatched construction only fails
 * with ClassCastException once a result arrives. Several kinds share one pattern: set index 0 of a
 * caller-held boolean array to mark completion, clear the owner's handle to the running work, then
 * report success or failure only if the owner is still valid. Others remove a tracking entry from
 * a collection and log errors, or forward the result to another callback.
 */
package app.notch;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class TaskCompletionCallback implements CallCallback {
    /**
     * Selects the branch in onResult; any value other than 0 to 28 takes the default branch.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public TaskCompletionCallback(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onResult(Object obj, Exception error) {
        switch (this.kind) {
            case 0: {
                Void result = (Void) obj;
                AlarmController primaryController = (AlarmController) this.primary;
                // The subscriber is read from the array's first slot at completion time and
                // removed before logging, so removal happens on success and failure alike;
                // cancellation counts as a normal end and is not logged.
                primaryController.pendingTimers.remove(((MainThreadSubscriber[]) this.secondary)[0]);
                if (error != null && !(error instanceof CancellationException)) {
                    primaryController.host.logActionFailure(error);
                }
                break;
            }
            case 1: {
                Void result = (Void) obj;
                BluetoothMotionController motionController = (BluetoothMotionController) this.primary;
                // getClass() only forces a null check; the requireMainForBluetooth check runs
                // before any controller state is read, and a controller that is no longer current
                // ignores the result.
                motionController.getClass();
                ArtworkMotionController.requireMainForBluetooth();
                if (motionController.isCurrent()) {
                    if (error != null) {
                        motionController.fail(error);
                    } else {
                        motionController.runIfCurrent((Runnable) this.secondary);
                    }
                }
                break;
            }
            case 2: {
                Void result = (Void) obj;
                ClockAppearanceRequest clockRequest = (ClockAppearanceRequest) this.primary;
                NotchOverlayController.assertClockMainThread();
                ((boolean[]) this.secondary)[0] = true;
                clockRequest.source = null;
                if (clockRequest.isValid()) {
                    if (error != null) {
                        clockRequest.handleError(error);
                    } else {
                        clockRequest.fail(null);
                    }
                }
                break;
            }
            case 3: {
                Void result = (Void) obj;
                NotchBinding notchBinding = (NotchBinding) this.primary;
                if (error == null) {
                    IslandContext islandContext = (IslandContext) notchBinding.primary;
                    // A null view binder skips the hiding; in the error branch getClass() is only
                    // a null check on the binding.
                    DownloadNotificationViews downloadViews = islandContext.actionOwner.viewBinder;
                    if (downloadViews != null) {
                        // The open-app button hides only on success; the result is
                        // forwarded in both cases.
                        downloadViews.openAppButton.setVisibility(View.GONE);
                    }
                } else {
                    notchBinding.getClass();
                }
                ((CallCallback) this.secondary).onResult(result, error);
                break;
            }
            case 4: {
                Void result = (Void) obj;
                // The listener receives the report in the array's first slot instead of the Void
                // result, read when completion arrives rather than when this callback was built.
                FailureReport report = ((FailureReport[]) this.secondary)[0];
                FutureResultListener futureResultListener = (FutureResultListener) this.primary;
                futureResultListener.onResult(report, error);
                break;
            }
            case 5: {
                Void result = (Void) obj;
                MusicScene musicCoverScene = (MusicScene) this.primary;
                musicCoverScene.getClass();
                MusicScene.checkMainThread();
                ((boolean[]) this.secondary)[0] = true;
                musicCoverScene.slideTask = null;
                if (error != null && !(error instanceof CancellationException)) {
                    musicCoverScene.scene.logActionFailure(error);
                }
                break;
            }
            case 6: {
                Void result = (Void) obj;
                IslandPresentation baseNotchPresentation = (IslandPresentation) this.primary;
                baseNotchPresentation.getClass();
                // Only an active presentation reacts: failure goes to handleFailure, success runs
                // the secondary Runnable through runSafely.
                CornerRadiusController.requireMain();
                if (baseNotchPresentation.isActive()) {
                    if (error != null) {
                        baseNotchPresentation.handleFailure(error);
                    } else {
                        baseNotchPresentation.runSafely((Runnable) this.secondary);
                    }
                }
                break;
            }
            case 7: {
                Void result = (Void) obj;
                FaceAppearanceRequest faceRequest = (FaceAppearanceRequest) this.primary;
                NotchOverlayController.assertFaceMainThread();
                ((boolean[]) this.secondary)[0] = true;
                faceRequest.cancelable = null;
                if (faceRequest.isStillValid()) {
                    if (error != null) {
                        faceRequest.onError(error);
                    } else {
                        faceRequest.fail(null);
                    }
                }
                break;
            }
            case 8: {
                Void result = (Void) obj;
                NotchAutoHideController notchAutoHideController = (NotchAutoHideController) this.primary;
                // Same as kind 0, but for the auto-hide controller's tasks and its notch manager's
                // log.
                notchAutoHideController.tasks.remove(((MainThreadSubscriber[]) this.secondary)[0]);
                if (error != null && !(error instanceof CancellationException)) {
                    notchAutoHideController.notchManager.logActionFailure(error);
                }
                break;
            }
            case 9: {
                Void result = (Void) obj;
                // Here the flag is read, not written: once index 0 of primary is true this
                // completion is dropped, and while it is false the result and error pass through
                // unchanged.
                if (!((boolean[]) this.primary)[0]) {
                    ((ResultCallback12) this.secondary).onResult(result, error);
                }
                break;
            }
            case 10: {
                Drawable drawable = (Drawable) obj;
                MultiAppearanceCancellable multiAppearanceCancellable = (MultiAppearanceCancellable) this.primary;
                MultiNotifPage page = multiAppearanceCancellable.owner;
                ((boolean[]) this.secondary)[0] = true;
                multiAppearanceCancellable.subscription = null;
                if (!multiAppearanceCancellable.cancelled) {
                    try {
                        // The background is set and its tint removed only with no error, a page
                        // that can show and an existing root layout; onFailure then completes with
                        // the error, null on success, and an exception from the view work is
                        // reported through onFailure instead.
                        if (error == null && page.canShow() && page.rootLayout != null) {
                            View sizeLayout = page.findView("notifSizeLayout", View.class);
                            sizeLayout.setBackground(drawable);
                            sizeLayout.setBackgroundTintList(null);
                        }
                        multiAppearanceCancellable.onFailure(error);
                    } catch (Exception error2) {
                        multiAppearanceCancellable.onFailure(error2);
                    }
                }
                break;
            }
            case 11: {
                ThemeColors themeColors = (ThemeColors) obj;
                RefreshContinuation refreshContinuation = (RefreshContinuation) this.primary;
                ((boolean[]) this.secondary)[0] = true;
                refreshContinuation.delegate = null;
                if (!refreshContinuation.done) {
                    MultiNotifPage page = refreshContinuation.owner;
                    if (page.canShow()) {
                        if (error != null) {
                            refreshContinuation.failWith(error);
                        } else {
                            try {
                                MultiNotifAdapter multiNotifAdapter = page.adapter;
                                multiNotifAdapter.getClass();
                                Objects.requireNonNull(themeColors);
                                multiNotifAdapter.style = themeColors;
                                multiNotifAdapter.accentColor = themeColors.primaryColor;
                                // The arrow layout is visible only while swipe-to-remove is
                                // enabled.
                                page.findView("multiNotifArrowLayout", View.class).setVisibility(page.host.isSwipeToRemoveEnabled() ? View.VISIBLE : View.GONE);
                                List list = page.host.host.host.notificationWindows;
                                // A null window list counts as 0; three windows give pendingCount
                                // 3 and schedule the step runnable of kind 2 with delay argument
                                // 150, while no windows finish the refresh at once.
                                refreshContinuation.pendingCount = list != null ? list.size() : 0;
                                page.adapter.submitAll(null);
                                if (refreshContinuation.pendingCount == 0) {
                                    refreshContinuation.finish(null);
                                } else {
                                    refreshContinuation.scheduleRefresh(new MultiNotifStepRunnable(refreshContinuation, 2), 150L);
                                }
                            } catch (Exception e) {
                                refreshContinuation.failWith(e);
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                Void result = (Void) obj;
                MusicSourceTask musicSourceTask = (MusicSourceTask) this.primary;
                musicSourceTask.getClass();
                MusicController.checkMainThread();
                ((boolean[]) this.secondary)[0] = true;
                musicSourceTask.pendingCancel = null;
                if (musicSourceTask.valid()) {
                    if (error != null) {
                        musicSourceTask.onError(error);
                    } else {
                        musicSourceTask.fail(null);
                    }
                }
                break;
            }
            case 13: {
                Void result = (Void) obj;
                // The dispatcher receives whatever filterError returns for this context, not the
                // raw error.
                Exception filteredError = PendingTaskSet.filterError((IslandContext) this.secondary, error);
                ((ResultDispatcher) this.primary).onResult(result, filteredError);
                break;
            }
            case 14: {
                Void result = (Void) obj;
                NotificationAppearance.requireMainThread();
                ((boolean[]) this.primary)[0] = true;
                NotificationAppearanceTask notificationAppearanceTask = (NotificationAppearanceTask) this.secondary;
                notificationAppearanceTask.pendingCancel = null;
                notificationAppearanceTask.fail(error);
                break;
            }
            case 15: {
                Void result = (Void) obj;
                NotificationDismissal dismissal = (NotificationDismissal) this.primary;
                dismissal.getClass();
                // Nothing is handled here; the error and the secondary Runnable are packed into a
                // DispatchTask7 of kind 2 and given to runOnMain with the dismissal's host.
                DispatchTask7 dispatchTask = new DispatchTask7(dismissal, error, (Runnable) this.secondary, 2);
                NotificationDismissController.runOnMain(dismissal.host, dispatchTask);
                break;
            }
            case 16: {
                Void result = (Void) obj;
                NotificationPresenter notificationPresenter = (NotificationPresenter) this.primary;
                // An error reaches the feature helper only when one is set and is otherwise
                // dropped; on success the tracker is attached only if it is still the active
                // focus, so a completion for a replaced tracker does nothing.
                if (error != null) {
                    NotchFeatureHelper featureHelper = notificationPresenter.host;
                    if (featureHelper != null) {
                        featureHelper.handleException(error);
                    }
                } else {
                    notificationPresenter.getClass();
                    NotificationFocusTracker tracker = (NotificationFocusTracker) this.secondary;
                    NotificationFocusTracker activeFocus = NotchFocusController.activeFocus;
                    if (tracker == activeFocus && activeFocus != null) {
                        activeFocus.attached = true;
                        activeFocus.attachPreDraw();
                    }
                }
                break;
            }
            case 17: {
                Void result = (Void) obj;
                NativeNotificationProducer producer = (NativeNotificationProducer) this.primary;
                // An inactive producer ignores the result; on success, the page created from the
                // overlay controller with argument 28 supplies a Runnable in its tertiary field,
                // which runs at once.
                if (producer.isActive()) {
                    if (error != null) {
                        producer.host.logActionFailure(error);
                    } else {
                        ((Runnable) ((CallOverlayController) this.secondary).createPage(28).tertiary).run();
                    }
                }
                break;
            }
            case 18: {
                Void result = (Void) obj;
                PanelHolder panelHolder = (PanelHolder) this.primary;
                SingleNotifPresenter.requireMainThreadForRecording();
                ((boolean[]) this.secondary)[0] = true;
                panelHolder.cancelable = null;
                if (panelHolder.isActive()) {
                    if (error != null) {
                        panelHolder.handleError(error);
                    } else {
                        panelHolder.finish(null);
                    }
                }
                break;
            }
            case 19: {
                Void result = (Void) obj;
                RecordingBindings recordingBindings = (RecordingBindings) this.primary;
                recordingBindings.getClass();
                // Errors other than cancellation and the four listed types are logged and replaced
                // with null, so the dispatcher sees success; the listed types reach it unchanged.
                if (error != null && !(error instanceof CancellationException) && !(error instanceof AppRuntimeException) && !(error instanceof WrappedException) && !(error instanceof InvalidStateException) && !(error instanceof UnboundStateException)) {
                    recordingBindings.host.logActionFailure(error);
                    error = null;
                }
                ((ResultDispatcher) this.secondary).onResult(result, error);
                break;
            }
            case 20: {
                Void result = (Void) obj;
                IslandContext islandContext = (IslandContext) this.primary;
                // Same as kind 0, for the context's clock owners, logging through the context
                // itself.
                islandContext.clockOwners.remove(((MainThreadSubscriber[]) this.secondary)[0]);
                if (error != null && !(error instanceof CancellationException)) {
                    islandContext.logActionFailure(error);
                }
                break;
            }
            case 21: {
                Void result = (Void) obj;
                // The Boolean forwarded comes from the array's first slot, not from the Void
                // result.
                Boolean bool = ((Boolean[]) this.secondary)[0];
                ((ResultCallback12) this.primary).onResult(bool, error);
                break;
            }
            case 22: {
                Boolean value = (Boolean) obj;
                AnimationController animator = (AnimationController) this.primary;
                IslandContext host = animator.host;
                // A failure is logged and rethrown as IllegalStateException, so the consumer is
                // never called and the exception propagates out of onResult to the caller
                // delivering the completion.
                if (error != null) {
                    host.logActionFailure(error);
                    throw new IllegalStateException(error);
                }
                host.getClass();
                ((Consumer) this.secondary).accept(value);
                break;
            }
            case 23: {
                Boolean value = (Boolean) obj;
                AnimationController animator = (AnimationController) this.primary;
                IslandContext host = animator.host;
                if (error != null) {
                    host.logActionFailure(error);
                    throw new IllegalStateException(error);
                }
                // Same failure handling as kind 22, but success runs the retry runnable instead of
                // accepting a value.
                host.getClass();
                ((RetryRunnable) this.secondary).run();
                break;
            }
            case 24: {
                Void result = (Void) obj;
                ScreenRecordController screenRecordingController = (ScreenRecordController) this.primary;
                // Unlike kinds 0, 8 and 20, every error is logged, cancellation included.
                screenRecordingController.activeTasks.remove(((RecordingTask[]) this.secondary)[0]);
                if (error != null) {
                    screenRecordingController.host.logActionFailure(error);
                }
                break;
            }
            case 25: {
                Void result = (Void) obj;
                TaskGroup taskGroup = (TaskGroup) this.primary;
                DispatchTask7 dispatchTask = new DispatchTask7(taskGroup, error, (Runnable) this.secondary, 21);
                SingleNotifController owner = taskGroup.owner;
                owner.getClass();
                // On the main thread the dispatch task, built with kind 21, runs immediately; from
                // any other thread it is posted to the owner's main handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dispatchTask.run();
                } else {
                    owner.mainHandler.post(dispatchTask);
                }
                break;
            }
            case 26: {
                MusicIslandController islandController = (MusicIslandController) this.primary;
                BindingHost expectedSource = (BindingHost) this.secondary;
                Boolean value = (Boolean) obj;
                islandController.getClass();
                // Off the main thread this completion is ignored; on it, only a completion for the
                // current uiSource is handled, and a stale one leaves all state untouched.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    MusicIslandController.ensureMainThread();
                    if (islandController.uiSource == expectedSource) {
                        islandController.uiSource = null;
                        islandController.uiSourceDone = false;
                        // pendingUpdate is captured before being cleared, and the captured value
                        // decides whether the source is restarted below.
                        boolean pendingUpdate = islandController.pendingUpdate;
                        islandController.pendingUpdate = false;
                        if (islandController.closed) {
                            islandController.controllerPending = false;
                        } else {
                            // A cancellation leaves controllerPending unchanged and is not logged;
                            // any other outcome clears it, and a real error is logged.
                            boolean isCancellation = error instanceof CancellationException;
                            if (!isCancellation) {
                                islandController.controllerPending = false;
                            }
                            if (error != null && !isCancellation) {
                                islandController.host.logActionFailure(error);
                            }
                            // With an update pending and a reusable source, cancellation calls
                            // startSource while success or another error calls
                            // onControllerChanged; pendingUpdate true with a CancellationException
                            // leads to startSource.
                            if (pendingUpdate) {
                                MusicNotificationSource task = islandController.actualSource;
                                if (task != null && task.isReusable()) {
                                    if (isCancellation) {
                                        islandController.startSource();
                                    } else {
                                        islandController.onControllerChanged();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 27: {
                Void result = (Void) obj;
                SceneSession session = (SceneSession) this.primary;
                session.getClass();
                ((Exception[]) this.secondary)[0] = error;
                ((IslandContext) session.target).logActionFailure(error);
                break;
            }
            case 28: {
                Void result = (Void) obj;
                StandbyClockController standbyClockController = (StandbyClockController) this.primary;
                // The session is closed only on success; getClass() in the error branch is only a
                // null check, and the callback always receives the result and error.
                if (error == null) {
                    standbyClockController.closeSession();
                } else {
                    standbyClockController.getClass();
                }
                ((ResultCallback12) this.secondary).onResult(result, error);
                break;
            }
            default: {
                Void result = (Void) obj;
                StopwatchController stopwatchController = (StopwatchController) this.primary;
                // Kinds not matched above land here: as with kind 0, the subscriber leaves the
                // stopwatch's timers and cancellation is not logged.
                stopwatchController.timers.remove(((MainThreadSubscriber[]) this.secondary)[0]);
                if (error != null && !(error instanceof CancellationException)) {
                    stopwatchController.host.logActionFailure(error);
                }
                break;
            }
        }
    }
}
