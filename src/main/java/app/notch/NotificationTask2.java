/*
 * Delivers a finished background result, chosen by kind, back to the object that started it. Kinds
 * 0, 3 and 4 act only if stamp equals the receiver's current sequence or generation; they then
 * increment it so a stale or repeated delivery is ignored, clear the pending link, and report the
 * error or pass the value on. Kind 1 uses its own load-generation check and also tears down
 * loading UI. Kind 2 checks that the owner is alive and stamp equals pendingCount, then opens an
 * editor. Kind 5 decides how a timer controller shows a timer notification. Each path there ends
 * in initTask, run at once or after the old subscriber completes.
 */
package app.notch;

import android.app.Notification;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.telrevia.cook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotificationTask2 implements Runnable {
    /**
     * Selects the branch; the meaning of the other fields depends on it.
     */
    public final int kind;
    public final Object target;
    /**
     * The sequence or generation a delivery was issued for, except in kind 5, where it is a
     * countdown length in milliseconds.
     */
    public final long stamp;
    public final Object payload;
    public final Object handler;
    public final Object data;

    /**
     * For kinds 0 to 4: payload carries the error, or for kind 2 an array holding one; handler is
     * the consumer or callback; data is the value or path.
     */
    public NotificationTask2(Object target, long stamp, Serializable payload, Object handler, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.stamp = stamp;
        this.payload = payload;
        this.handler = handler;
        this.data = data;
    }

    /**
     * Kind 5 reuses the fields: payload holds the controller, target the old subscriber, handler
     * the notification entry, data the duration text and stamp the duration in milliseconds.
     */
    public NotificationTask2(TimerController controller, MainThreadSubscriber subscriber, StatusNotification entry, String delay, long duration) {
        this.kind = 5;
        this.payload = controller;
        this.target = subscriber;
        this.handler = entry;
        this.data = delay;
        this.stamp = duration;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.target;
                long sequence = this.stamp;
                Exception error = (Exception) this.payload;
                Consumer failureHandler = (Consumer) this.handler;
                Object value = this.data;
                // E.g. a delivery issued at sequence 7 runs while the subscriber is still at 7 and
                // moves it to 8; a later copy carrying 7, or an older one carrying 6, does
                // nothing.
                if (sequence == subscriber.sequence) {
                    subscriber.sequence = 1 + sequence;
                    // upstream is cleared while holding the subscriber's monitor.
                    synchronized (subscriber) {
                        subscriber.upstream = null;
                    }
                    if (error != null) {
                        subscriber.onError(error);
                    } else {
                        // With no error, the value goes to the consumer stored as failureHandler.
                        failureHandler.accept(value);
                    }
                }
                return;
            case 1:
                long generation = this.stamp;
                DisablePopups controller = (DisablePopups) this.target;
                // Only the current load's completion acts, so a result from an older load is
                // dropped.
                if (controller.isCurrentLoad(generation)) {
                    controller.loading = false;
                    controller.loadFuture = null;
                    // The loading UI is undone before the outcome is handled, on both paths: the
                    // progress layout is hidden, every Lottie view stops, the shimmer is hidden
                    // and the controls are enabled again.
                    controller.findViewOrThrow(R.id.showProgressLayout).setVisibility(View.GONE);
                    ArrayList lottieViews = controller.lottieViews;
                    int size = lottieViews.size();
                    for (int index = 0; index < size; index++) {
                        ((LottieAnimationView) lottieViews.get(index)).cancelAnimation();
                    }
                    ShimmerRecyclerView recyclerView = controller.appList;
                    recyclerView.hideShimmerAdapter();
                    controller.setControlsEnabled(true);
                    Exception operationError = (Exception) this.payload;
                    if (operationError == null) {
                        ((Acceptor) this.handler).accept(this.data);
                    } else {
                        // On failure the list and master switch are redrawn from current data, and
                        // a long toast is shown.
                        Log.w("CookDisablePopups", "Actual channel/backup operation did not complete", operationError);
                        controller.adapter.notifyDataSetChanged();
                        controller.updateMasterSwitch(true);
                        Toast.makeText(controller.activity, "\u7cfb\u7edf\u901a\u77e5\u8bbe\u7f6e\u672a\u5b8c\u6210\uff0c\u8bf7\u68c0\u67e5\u901a\u77e5\u6743\u9650\u3001\u8bbe\u5907\u5173\u8054\u548c\u5907\u4efd\u76ee\u5f55\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case 2:
                String path = (String) this.data;
                QuickViewController controller2 = (QuickViewController) this.target;
                // Runs only if the owner is alive and no newer request has changed pendingCount
                // since this one was issued.
                if (controller2.isOwnerAlive() && this.stamp == controller2.pendingCount) {
                    Exception[] cursorError = (Exception[]) this.payload;
                    ResultCallback5 callback = (ResultCallback5) this.handler;
                    // The background step fills this one-element array; a stored error is reported
                    // without opening the editor.
                    if (cursorError[0] != null) {
                        callback.onResult(null, cursorError[0]);
                        return;
                    }
                    try {
                        CookUtils.openQuickEditor(controller2.host.service, path);
                        callback.onResult(null, null);
                        return;
                    } catch (RuntimeException e) {
                        // A RuntimeException from opening the editor goes to the callback instead
                        // of leaving run.
                        callback.onResult(null, e);
                        return;
                    }
                }
                return;
            case 3:
                RecordingTask parent = (RecordingTask) this.target;
                long sequence2 = this.stamp;
                Exception error2 = (Exception) this.payload;
                Consumer failureHandler2 = (Consumer) this.handler;
                Object value2 = this.data;
                // Kind 3 follows the same sequence check as kind 0, but on a RecordingTask and its
                // activeChild.
                if (sequence2 == parent.sequence) {
                    parent.sequence = 1 + sequence2;
                    synchronized (parent) {
                        parent.activeChild = null;
                    }
                    if (error2 != null) {
                        parent.fail(error2);
                    } else {
                        failureHandler2.accept(value2);
                    }
                }
                return;
            case 4:
                ActionState actionState = (ActionState) this.target;
                // Kind 4 also requires that the state is not cancelled; on success the consumer
                // runs later through a posted ConsumerRunnable2 rather than here.
                if (!actionState.cancelled && actionState.generation == this.stamp) {
                    actionState.generation++;
                    actionState.pending = null;
                    Exception exception = (Exception) this.payload;
                    if (exception != null) {
                        actionState.fail(exception);
                        return;
                    } else {
                        actionState.post(new ConsumerRunnable2((Consumer) this.handler, this.data, 5));
                        return;
                    }
                }
                return;
            default:
                TimerController controller3 = (TimerController) this.payload;
                controller3.getClass();
                StatusNotification entry = (StatusNotification) this.handler;
                Notification notification = entry.notification;
                // True when the notification has an action that matches one of
                // AppHolder.resumeLabels.
                boolean hasResume = TimerController.containsAction(notification.actions, AppHolder.resumeLabels);
                MainThreadSubscriber oldSubscriber = (MainThreadSubscriber) this.target;
                InitTask initTask = new InitTask(controller3, entry, oldSubscriber, 8);
                ModelHolder actions = controller3.actions;
                // Pinned with a resume action and duration text: the duration is shown and
                // initTask waits for the old subscriber. Pinned otherwise: the tick task is
                // restarted and initTask runs at once.
                if (actions.pinned) {
                    if (hasResume && ((String) this.data) != null) {
                        controller3.setDuration((String) this.data);
                        controller3.attachFinalCompletion(oldSubscriber, new DeferredViewTask(controller3, 21, initTask));
                        return;
                    }
                    controller3.cancelTickTask(false);
                    // The one-element array lets StateBooleanSupplier refer to the ticker, which
                    // exists only after the next statement; it is filled right after.
                    MainThreadSubscriber[] tickerRef = {null};
                    MainThreadSubscriber fgsTicker = new MainThreadSubscriber((NativeScene) controller3.host, controller3.handler, new StateBooleanSupplier(controller3, tickerRef, 2), null);
                    controller3.tickTask = fgsTicker;
                    tickerRef[0] = fgsTicker;
                    int[] tick = {0};
                    // The first tick is scheduled after 1000 ms, with a counter starting at 0
                    // shared through the array with DispatchTask5.
                    fgsTicker.schedule(new DispatchTask5(controller3, fgsTicker, entry.statusBarNotification, tick, 25), 1000L);
                    initTask.run();
                    return;
                }
                // Handles a chronometer remote-view notification from one particular clock package
                // when the state is not auto-cancel; a resume action only shows the timer views.
                if (notification.extras.containsKey("android.ongoingActivityNoti.chronometerRemoteView") && entry.packageName.equals("com.sec.android.app.clockpackage") && !controller3.state.autoCancel) {
                    if (hasResume) {
                        controller3.showTimerViews();
                        controller3.attachFinalCompletion(oldSubscriber, new DeferredViewTask(controller3, 21, initTask));
                        return;
                    }
                    String secondaryInfo = notification.extras.getString("android.ongoingActivityNoti.secondaryInfo");
                    if (secondaryInfo != null) {
                        // Everything from the first " /" on is dropped, e.g. "5 min / 10 min"
                        // keeps "5 min".
                        int sepIndex = secondaryInfo.indexOf(" /");
                        if (sepIndex >= 0) {
                            secondaryInfo = secondaryInfo.substring(0, sepIndex);
                        }
                        Pattern pattern = TimeTextUtils.timePattern;
                        // Slots for hours, minutes and seconds; each match's unit is compared with
                        // the label lists, and a later match for the same unit overwrites an
                        // earlier one.
                        int[] timeParts = {0, 0, 0};
                        if (!NotificationText.trim(secondaryInfo).isEmpty()) {
                            Matcher m = TimeTextUtils.timeWithUnitPattern.matcher(secondaryInfo);
                            while (m.find()) {
                                int value3 = Integer.parseInt(m.group(1));
                                String unit = m.group(2);
                                if (TimeTextUtils.containsAnyIgnoreCase(unit, AppHolder.hourLabels)) {
                                    timeParts[0] = value3;
                                } else if (TimeTextUtils.containsAnyIgnoreCase(unit, AppHolder.minuteLabels)) {
                                    timeParts[1] = value3;
                                } else if (TimeTextUtils.containsAnyIgnoreCase(unit, AppHolder.secondLabels)) {
                                    timeParts[2] = value3;
                                }
                            }
                        }
                        controller3.cancelDelayedTask();
                        NotificationRecord2 state = controller3.state;
                        if (state.postTime <= 0) {
                            // Only set when no positive duration is stored, e.g. 1 h, 2 min, 3 s
                            // gives 3600000 + 120000 + 3000 = 3723000 ms.
                            state.postTime = (timeParts[0] * 3600000L) + (timeParts[1] * 60000L) + (timeParts[2] * 1000L);
                        }
                        // The end time uses elapsedRealtime, so wall-clock changes do not shift
                        // the countdown.
                        long timeEnd = SystemClock.elapsedRealtime() + state.postTime;
                        MainThreadSubscriber[] delayedRef = {null};
                        MainThreadSubscriber delayedTicker = new MainThreadSubscriber((NativeScene) controller3.host, controller3.handler, new StateBooleanSupplier(controller3, delayedRef, 1), null);
                        controller3.delayedTask = delayedTicker;
                        delayedRef[0] = delayedTicker;
                        delayedTicker.submitToExecutor(new CountdownTimer(controller3, delayedTicker, timeEnd), new TimerUpdateConsumer(controller3, delayedTicker, timeEnd, 0));
                    }
                    // Also reached when there is no secondary info; then no countdown is started
                    // before initTask.
                    controller3.attachFinalCompletion(oldSubscriber, initTask);
                    return;
                } else if (!actions.pinned && Boolean.TRUE.equals(notification.extras.get("android.chronometerCountDown"))) {
                    // For an unpinned countdown chronometer, the alarm ticker counts down stamp
                    // milliseconds from now.
                    controller3.cancelAlarmTask(false);
                    long timeEnd2 = SystemClock.elapsedRealtime() + this.stamp;
                    MainThreadSubscriber[] alarmRef = {null};
                    MainThreadSubscriber alarmTicker = new MainThreadSubscriber((NativeScene) controller3.host, controller3.handler, new StateBooleanSupplier(controller3, alarmRef, 0), null);
                    controller3.alarmTask = alarmTicker;
                    alarmRef[0] = alarmTicker;
                    alarmTicker.submitToExecutor(new CountdownTimer(controller3, timeEnd2, alarmTicker), new TimerUpdateConsumer(controller3, alarmTicker, timeEnd2, 1));
                    controller3.attachFinalCompletion(oldSubscriber, initTask);
                    return;
                } else {
                    String text = entry.text;
                    // Duration text is shown only if the unpinned text contains a time, or failing
                    // that if the title contains one and the state is not auto-cancel; otherwise
                    // the alarm task is cancelled and initTask runs at once.
                    if (text.isEmpty() || actions.pinned || !TimeTextUtils.timePattern.matcher(text).find()) {
                        String title = entry.title;
                        if (title.isEmpty() || !TimeTextUtils.timePattern.matcher(title).find() || controller3.state.autoCancel) {
                            controller3.cancelAlarmTask(false);
                            initTask.run();
                            return;
                        }
                    }
                    // actions.model holds the duration text; when present, the times-up view is
                    // hidden before it is shown.
                    if (((String) actions.model) != null) {
                        controller3.view.setVisibilityById(R.id.text_timesUp, false);
                        controller3.setDuration((String) actions.model);
                    }
                    controller3.attachFinalCompletion(oldSubscriber, initTask);
                    return;
                }
        }
    }
}
