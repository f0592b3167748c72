package app.notch;

import android.app.Activity;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * One Runnable for several jobs: taskId selects the branch and how the five Object slots are cast,
 * so mismatched slots throw ClassCastException.
 */
public final class TaskRunnable3 implements Runnable {
    public final Object owner;
    public final int taskId;
    public final Object payload;
    public final Object callback;
    public final Object listener;
    public final Object extra;

    public TaskRunnable3(Object owner, Object payload, Object callback, Object listener, Object extra, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
        this.listener = listener;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                CookPagePermissions cookPagePermissions = (CookPagePermissions) this.owner;
                String[] codes = {(String) this.payload};
                Activity activity = (Activity) this.callback;
                MainThreadNotificationRemover mainThreadNotificationRemover = (MainThreadNotificationRemover) this.listener;
                ResidentInputHandler residentInputHandler = (ResidentInputHandler) this.extra;
                // Success and any exception, including JSON errors, each go to the activity's UI
                // thread through a TaskRunner.
                try {
                    // Trimmed and upper-cased with Locale.US, so the code is the same under every
                    // device locale.
                    JSONObject body = new JSONObject().put("code", codes[0].trim().toUpperCase(Locale.US));
                    JSONObject jSONObject = AppSupport.requestWithSession(cookPagePermissions.activity, "POST", "/api/v1/redeem", body);
                    TaskRunner taskRunner = new TaskRunner(mainThreadNotificationRemover, activity, residentInputHandler, jSONObject);
                    activity.runOnUiThread(taskRunner);
                } catch (Exception e) {
                    TaskRunner taskRunner2 = new TaskRunner(mainThreadNotificationRemover, activity, e, 2);
                    activity.runOnUiThread(taskRunner2);
                }
                return;
            case 1:
                NativeReturnOwner resultobserver = (NativeReturnOwner) this.owner;
                resultobserver.getClass();
                PendingTransition pendingTransition = (PendingTransition) this.payload;
                TouchSequenceState animationframedriver = (TouchSequenceState) this.callback;
                // Acts only for a transition not yet started whose start time matches this frame;
                // anything else is stale and ignored.
                if (!pendingTransition.started && animationframedriver.timestamp == pendingTransition.startTime) {
                    PlaybackSource ranimationstate = (PlaybackSource) this.listener;
                    AnimationController animationview = resultobserver.controller;
                    if (animationview.isTargetEnabled(ranimationstate))
                        animationview.host.gestureOwner.resetSlot(ranimationstate);
                    // The new phase goes to the consumer; if observe throws, the transition is
                    // released before rethrowing.
                    int j = ++pendingTransition.phase;
                    try {
                        pendingTransition.tween =
                                animationview.observe(
                                        new ResultConsumer8(resultobserver, pendingTransition, j));
                    } catch (RuntimeException runtimeException) {
                        resultobserver.remove(pendingTransition);
                        throw runtimeException;
                    }
                }
                return;
            case 2:
                NativeScene slideup = (NativeScene) this.owner;
                NotchLayoutType notchviewcontroller = (NotchLayoutType) this.payload;
                RecordingTask captivesignalstate = (RecordingTask) this.callback;
                BooleanSupplier layoutobserver = (BooleanSupplier) this.listener;
                Runnable delayedtrigger = (Runnable) this.extra;
                // A nonzero count in the slot fails the recording task and leaves the view as it
                // is.
                if (slideup.state.smallSlot(notchviewcontroller).visibility != View.VISIBLE) {
                    captivesignalstate.fail(null);
                    return;
                } else {
                    FlexibleRelativeLayout layout = (FlexibleRelativeLayout) slideup.state.smallSlot(notchviewcontroller).view;
                    if (layout != null) layout.setVisibility(View.GONE);
                    slideup.state.setSmallVisibility(notchviewcontroller, View.GONE);
                    slideup.views.smallScroller.applyPageChange(1, layout, new DeferredTask(slideup, layoutobserver, 0), true);
                    // Screen recording additionally posts a state update to the main thread.
                    if (notchviewcontroller == NotchLayoutType.SCREEN_RECORDING)
                        NotchFocusController.runOnMain(new StateRunnable2(1, false));
                    captivesignalstate.subscribe(new SourceFactory(slideup, captivesignalstate, 0), new TransitionConsumer(slideup, captivesignalstate, notchviewcontroller, delayedtrigger, 0));
                }
                return;
            case 3:
                NativeScene timernotifview = (NativeScene) this.owner;
                timernotifview.getClass();
                ConstantSupplier circularintarray = (ConstantSupplier) this.payload;
                String str = RenderHelper.cachedTag;
                ActionState slidingwindowtracker = (ActionState) this.callback;
                // A non-null cachedTag finishes the task at once without attaching.
                if (str == null) {
                    long l2;
                    UnitConsumer unitConsumer =
                            new UnitConsumer(slidingwindowtracker, 2);
                    if (!slidingwindowtracker.cancelled) {
                        // The counter acts as a generation, so a newer request or a cancellation
                        // during attachNative discards this handle.
                        long l = slidingwindowtracker.generation + 1;
                        slidingwindowtracker.generation = l;
                        ResultDispatcher circulartargettracker =
                                new ResultDispatcher(
                                        slidingwindowtracker,
                                        l,
                                        unitConsumer,
                                        10);
                        NotificationActionTask delayedrunnable =
                                (NotificationActionTask) this.listener;
                        BooleanSupplier layoutobserver2 = (BooleanSupplier) this.extra;
                        Cancelable suspendresumehelper =
                                (Cancelable) timernotifview.submit(
                                        layoutobserver2,
                                        new DeferredSupplier(
                                                timernotifview,
                                                false,
                                                circulartargettracker,
                                                circularintarray,
                                                delayedrunnable,
                                                layoutobserver2));
                        if (!slidingwindowtracker.cancelled) {
                            l2 = slidingwindowtracker.generation;
                            if (l2 == l) {
                                // Throws NullPointerException if submit returned no child.
                                Objects.requireNonNull(
                                        suspendresumehelper, "actual native child");
                                slidingwindowtracker.pending = suspendresumehelper;
                            }
                        }
                    }
                } else {
                    slidingwindowtracker.complete(null);
                }
                return;
            case 4:
                NativeScene calldisplayconstants = (NativeScene) this.owner;
                calldisplayconstants.getClass();
                // Single-element arrays: payload carries a flag in, and listener carries the
                // attached handle out.
                boolean remoteaction = ((boolean[]) this.payload)[0];
                if (!remoteaction
                        && calldisplayconstants.isActiveService(calldisplayconstants.service)) {
                    ValidityCheck validityCheck = (ValidityCheck) this.callback;
                    if (validityCheck.getAsBoolean()) {
                        CallbackDispatcher telecomcateg = (CallbackDispatcher) this.extra;
                        ActionSupplier notiflayoutrenderstate =
                                new ActionSupplier(
                                        calldisplayconstants,
                                        1,
                                        telecomcateg);
                        Cancelable mediaaction =
                                (Cancelable) calldisplayconstants.submit(validityCheck, notiflayoutrenderstate);
                        ((Cancelable[]) this.listener)[0] = mediaaction;
                    }
                }
                return;
            case 5:
                StopwatchController packagestartuprunnable =
                        (StopwatchController) this.owner;
                packagestartuprunnable.getClass();
                boolean flagEnabled = ((LabelFlag) this.payload).enabled;
                MainThreadSubscriber statusbarnotificationholder =
                        (MainThreadSubscriber) this.listener;
                // Gives up with onError once the flag is set or callback[0] reaches 3; otherwise
                // retries after 1000 ms.
                if (flagEnabled
                        || ((int[]) this.callback)[0] >= 3) {
                    statusbarnotificationholder.onError(null);
                } else {
                    int[] settingsobserver = (int[]) this.callback;
                    StatusBarNotification chargingnotifdetector =
                            (StatusBarNotification) this.extra;
                    statusbarnotificationholder.schedule(
                            new DispatchTask5(
                                    packagestartuprunnable,
                                    statusbarnotificationholder,
                                    chargingnotifdetector,
                                    settingsobserver,
                                    23),
                            1000L);
                }
                return;
            case 6:
                TimerController syscalibrationparams =
                        (TimerController) this.owner;
                syscalibrationparams.getClass();
                boolean xiaomiresflag = ((LabeledFlag) this.payload).enabled;
                MainThreadSubscriber dispatchcontinuation =
                        (MainThreadSubscriber) this.listener;
                // Same rule as case 5: onError on the flag or when callback[0] is 3 or more,
                // otherwise a retry in 1000 ms.
                if (xiaomiresflag
                        || ((int[]) this.callback)[0] >= 3) {
                    dispatchcontinuation.onError(null);
                } else {
                    int[] notificationitemtransformer = (int[]) this.callback;
                    StatusBarNotification cornerradiusbounds =
                            (StatusBarNotification) this.extra;
                    dispatchcontinuation.schedule(
                            new DispatchTask5(
                                    syscalibrationparams,
                                    dispatchcontinuation,
                                    cornerradiusbounds,
                                    notificationitemtransformer,
                                    25),
                            1000L);
                }
                return;
            default:
                // Any other taskId passes CALL_ENDED to notifyNext as the only state.
                VoipState[] endedStates =
                        new VoipState[] {
                            VoipState.CALL_ENDED
                        };
                VoipManager callstatewatcher = (VoipManager) this.owner;
                NotifEvent wakelockbroadcastnotifier =
                        (NotifEvent) this.payload;
                NestedBitSet telecomcallsession =
                        (NestedBitSet) this.callback;
                CallHandler callrecordbridge =
                        (CallHandler) this.listener;
                NotificationViews systemcontextproviders =
                        (NotificationViews) this.extra;
                callstatewatcher.notifyNext(
                        wakelockbroadcastnotifier,
                        null,
                        telecomcallsession,
                        callrecordbridge,
                        endedStates,
                        systemcontextproviders,
                        0,
                        false);
        }
    }
}
