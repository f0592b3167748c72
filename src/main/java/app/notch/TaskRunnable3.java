/*
 * Runnable that carries an owner and four untyped argument slots, then casts them according to
 * taskId and performs one of eight jobs. These are redeeming a code through a session request,
 * starting a pending touch transition, hiding a small notch slot for a recording task, submitting
 * native scene work, submitting a service action, retrying stopwatch handling, retrying timer
 * handling, and forwarding a call-ended VoIP event. The creator must fill each slot with the type
 * its case casts to, or run throws ClassCastException. Results in case 0 reach the UI only through
 * runOnUiThread.
 */
package app.notch;

import android.app.Activity;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

public final class TaskRunnable3 implements Runnable {
    /**
     * Receiver of the job; its concrete type, like the types of the four slots below, depends on
     * taskId.
     */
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
        // Any taskId other than 0 to 6 runs the VoIP case.
        switch (this.taskId) {
            case 0:
                CookPagePermissions cookPagePermissions = (CookPagePermissions) this.owner;
                String[] codes = {(String) this.payload};
                Activity activity = (Activity) this.callback;
                MainThreadNotificationRemover mainThreadNotificationRemover = (MainThreadNotificationRemover) this.listener;
                ResidentInputHandler residentInputHandler = (ResidentInputHandler) this.extra;
                try {
                    // The code is trimmed and upper-cased with Locale.US, so the device locale
                    // cannot change which letters are sent.
                    JSONObject body = new JSONObject().put("code", codes[0].trim().toUpperCase(Locale.US));
                    // The request's JSON reply goes to a TaskRunner posted to the UI thread,
                    // together with the remover, the activity and the input handler.
                    JSONObject jSONObject = AppSupport.requestWithSession(cookPagePermissions.activity, "POST", "/api/v1/redeem", body);
                    TaskRunner taskRunner = new TaskRunner(mainThreadNotificationRemover, activity, residentInputHandler, jSONObject);
                    activity.runOnUiThread(taskRunner);
                } catch (Exception e) {
                    TaskRunner taskRunner2 = new TaskRunner(mainThreadNotificationRemover, activity, e, 2);
                    activity.runOnUiThread(taskRunner2);
                }
                return;
            case 1:
                NativeReturnOwner returnOwner = (NativeReturnOwner) this.owner;
                returnOwner.getClass();
                PendingTransition pendingTransition = (PendingTransition) this.payload;
                TouchSequenceState touchState = (TouchSequenceState) this.callback;
                // Proceeds only if the transition has not started and the touch sequence still has
                // the timestamp the transition was created with; any mismatch makes this run do
                // nothing.
                if (!pendingTransition.started && touchState.timestamp == pendingTransition.startTime) {
                    PlaybackSource source = (PlaybackSource) this.listener;
                    AnimationController controller = returnOwner.controller;
                    if (controller.isTargetEnabled(source))
                        controller.host.gestureOwner.resetSlot(source);
                    // The phase is incremented before observing, so the new consumer gets the
                    // current number; for example, phase 2 becomes 3 and the consumer is built
                    // with 3.
                    int phase = ++pendingTransition.phase;
                    try {
                        pendingTransition.tween =
                                controller.observe(
                                        new ResultConsumer8(returnOwner, pendingTransition, phase));
                    } catch (RuntimeException runtimeException) {
                        // If observe throws, the transition is removed from the owner before the
                        // exception is rethrown, so it does not stay registered without a tween.
                        returnOwner.remove(pendingTransition);
                        throw runtimeException;
                    }
                }
                return;
            case 2:
                NativeScene scene = (NativeScene) this.owner;
                NotchLayoutType layoutType = (NotchLayoutType) this.payload;
                RecordingTask recordingTask = (RecordingTask) this.callback;
                BooleanSupplier condition = (BooleanSupplier) this.listener;
                Runnable downstream = (Runnable) this.extra;
                // A slot that is not visible fails the recording task and leaves the view as it
                // is.
                if (scene.state.smallSlot(layoutType).visibility != View.VISIBLE) {
                    recordingTask.fail(null);
                    return;
                } else {
                    // The slot's view is hidden directly when there is one, and the slot state is
                    // set to GONE either way, so the state also changes when no view exists.
                    FlexibleRelativeLayout layout = (FlexibleRelativeLayout) scene.state.smallSlot(layoutType).view;
                    if (layout != null) layout.setVisibility(View.GONE);
                    scene.state.setSmallVisibility(layoutType, View.GONE);
                    scene.views.smallScroller.applyPageChange(1, layout, new DeferredTask(scene, condition, 0), true);
                    // Only the screen-recording layout also posts a state runnable to the main
                    // thread.
                    if (layoutType == NotchLayoutType.SCREEN_RECORDING)
                        NotchFocusController.runOnMain(new StateRunnable2(1, false));
                    // The recording task is subscribed only after the slot has been hidden; the
                    // downstream runnable goes to the transition consumer.
                    recordingTask.subscribe(new SourceFactory(scene, recordingTask, 0), new TransitionConsumer(scene, recordingTask, layoutType, downstream, 0));
                }
                return;
            case 3:
                NativeScene nativeScene = (NativeScene) this.owner;
                nativeScene.getClass();
                ConstantSupplier constantSupplier = (ConstantSupplier) this.payload;
                // A non-null cached tag completes the action state at once with null instead of
                // submitting any work.
                String cachedTag = RenderHelper.cachedTag;
                ActionState actionState = (ActionState) this.callback;
                if (cachedTag == null) {
                    long currentGeneration;
                    UnitConsumer unitConsumer =
                            new UnitConsumer(actionState, 2);
                    // A cancelled action state gets no new work. Otherwise the generation is
                    // incremented, for example from 4 to 5, and the dispatcher is built with 5, so
                    // results can be matched to the request that produced them.
                    if (!actionState.cancelled) {
                        long generation = actionState.generation + 1;
                        actionState.generation = generation;
                        ResultDispatcher dispatcher =
                                new ResultDispatcher(
                                        actionState,
                                        generation,
                                        unitConsumer,
                                        10);
                        NotificationActionTask actionTask =
                                (NotificationActionTask) this.listener;
                        BooleanSupplier attachCondition = (BooleanSupplier) this.extra;
                        Cancelable child =
                                (Cancelable) nativeScene.submit(
                                        attachCondition,
                                        new DeferredSupplier(
                                                nativeScene,
                                                false,
                                                dispatcher,
                                                constantSupplier,
                                                actionTask,
                                                attachCondition));
                        // The child handle is stored as pending only if the state was not
                        // cancelled during submit and its generation has not moved on. If
                        // generation 5 was saved but the state is now at 6, the handle is not
                        // stored.
                        if (!actionState.cancelled) {
                            currentGeneration = actionState.generation;
                            if (currentGeneration == generation) {
                                // Throws NullPointerException if submit returned no child.
                                Objects.requireNonNull(
                                        child, "actual native child");
                                actionState.pending = child;
                            }
                        }
                    }
                } else {
                    actionState.complete(null);
                }
                return;
            case 4:
                NativeScene serviceScene = (NativeScene) this.owner;
                serviceScene.getClass();
                // The first element of the boolean array acts as a skip flag. When it is true or
                // the scene's service is not active, nothing happens.
                boolean flag = ((boolean[]) this.payload)[0];
                if (!flag
                        && serviceScene.isActiveService(serviceScene.service)) {
                    ValidityCheck validityCheck = (ValidityCheck) this.callback;
                    // The validity check is evaluated once here and is also passed to submit
                    // together with the action supplier.
                    if (validityCheck.getAsBoolean()) {
                        CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.extra;
                        ActionSupplier actionSupplier =
                                new ActionSupplier(
                                        serviceScene,
                                        1,
                                        callbackDispatcher);
                        Cancelable handle =
                                (Cancelable) serviceScene.submit(validityCheck, actionSupplier);
                        ((Cancelable[]) this.listener)[0] = handle;
                    }
                }
                return;
            case 5:
                StopwatchController stopwatchController =
                        (StopwatchController) this.owner;
                stopwatchController.getClass();
                boolean flagEnabled = ((LabelFlag) this.payload).enabled;
                MainThreadSubscriber stopwatchSubscriber =
                        (MainThreadSubscriber) this.listener;
                // Fails with onError(null) when the flag is enabled or the count in callback[0]
                // has reached 3. Otherwise another DispatchTask5 is scheduled with a delay of
                // 1000. This run does not change the count; the scheduled task receives the same
                // array.
                if (flagEnabled
                        || ((int[]) this.callback)[0] >= 3) {
                    stopwatchSubscriber.onError(null);
                } else {
                    int[] stopwatchAttempts = (int[]) this.callback;
                    StatusBarNotification stopwatchNotification =
                            (StatusBarNotification) this.extra;
                    stopwatchSubscriber.schedule(
                            new DispatchTask5(
                                    stopwatchController,
                                    stopwatchSubscriber,
                                    stopwatchNotification,
                                    stopwatchAttempts,
                                    23),
                            1000L);
                }
                return;
            case 6:
                TimerController timerController =
                        (TimerController) this.owner;
                timerController.getClass();
                boolean labeledFlagEnabled = ((LabeledFlag) this.payload).enabled;
                MainThreadSubscriber timerSubscriber =
                        (MainThreadSubscriber) this.listener;
                // Same rule as the stopwatch case, using the timer's flag and a DispatchTask5 of
                // kind 25.
                if (labeledFlagEnabled
                        || ((int[]) this.callback)[0] >= 3) {
                    timerSubscriber.onError(null);
                } else {
                    int[] timerAttempts = (int[]) this.callback;
                    StatusBarNotification timerNotification =
                            (StatusBarNotification) this.extra;
                    timerSubscriber.schedule(
                            new DispatchTask5(
                                    timerController,
                                    timerSubscriber,
                                    timerNotification,
                                    timerAttempts,
                                    25),
                            1000L);
                }
                return;
            default:
                // The state array passed to notifyNext holds only CALL_ENDED.
                VoipState[] endedStates =
                        new VoipState[] {
                            VoipState.CALL_ENDED
                        };
                VoipManager voipManager = (VoipManager) this.owner;
                NotifEvent event =
                        (NotifEvent) this.payload;
                NestedBitSet probeToken =
                        (NestedBitSet) this.callback;
                CallHandler handler =
                        (CallHandler) this.listener;
                NotificationViews resources =
                        (NotificationViews) this.extra;
                // Forwards the event to the manager with the probe token, handler, views and
                // ended-state array, passing null, 0 and false for the remaining arguments.
                voipManager.notifyNext(
                        event,
                        null,
                        probeToken,
                        handler,
                        endedStates,
                        resources,
                        0,
                        false);
        }
    }
}
