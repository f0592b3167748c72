/*
 * Closes notch island features and looks up their views for the NotificationSession held in
 * controller. Two settings reads take values from the session's secondary preferences and fall
 * back to fixed defaults on any problem. closeFeature routes a LayoutType to the scene object that
 * owns that feature, with most branches checking the main thread first, and sends the remaining
 * types through the native notification producer from requireOwner. getMotionLayout resolves a
 * numeric island type either from scene fields or by searching the view bound to that type's
 * expanded slot, and hands types it does not cover to the producer.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.List;
import java.util.concurrent.CancellationException;

public final class NotchFeatureHelper {

    /**
     * Source of the preferences, scene owners, visibility state, view registry and host that the
     * methods below read; assigned once in the constructor.
     */
    public final NotificationSession controller;

    public NotchFeatureHelper(NotificationSession islandRuntimeController) {
        this.controller = islandRuntimeController;
    }

    // 返回自动隐藏间隔（毫秒）
    public long getAutoNotchDisappearDuration() {
        // Any failure goes to the same 5000 ms default as a missing key: island settings that are
        // not SharedPreferences or a stored value of another type. Callers never see an exception
        // from here.
        try {
            SharedPreferences preferences = (SharedPreferences) controller.prefs.secondary;
            if (preferences != null) {
                return preferences.getLong("key_auto_notch_disappear_duration", 5000L);
            }
        } catch (Exception ignored) {
        }
        // Also the result when the secondary preferences object is null.
        return 5000L;
    }

    // 读取"自动隐藏 notch 内容"开关，读取失败时视为关闭
    public boolean isAutoNotchContentDisappear() {
        try {
            SharedPreferences preferences = (SharedPreferences) controller.prefs.secondary;
            // Only a stored true returns true; a missing key, a null object, a secondary that is
            // not SharedPreferences or a value of another type all end at false.
            if (preferences != null && preferences.getBoolean("key_auto_notch_content_disappear", false)) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // 根据场景关闭对应功能
    public void closeFeature(LayoutType notchLayoutType) {
        // Branches are tested top to bottom and each matching one returns or throws, so at most
        // one close path runs. A call, flash, recording or clock type whose owner is null skips
        // its branch and continues to the native producer path below.
        if (notchLayoutType == LayoutType.ONGOING_SYSTEM_CALL && controller.scene.callOwner != null) {
            NativeCallSession.ensureMainThread();
            // An inactive call owner is left alone, and the method still returns.
            if (controller.scene.callOwner.isActive()) {
                WeatherCallTask weatherCallTask =
                        new WeatherCallTask(controller.scene.callOwner);
                weatherCallTask.runGuarded(new CallStateRunner(controller.scene.callOwner, weatherCallTask, 22));
            }
            return;
        }
        if (notchLayoutType == LayoutType.FLASH && controller.scene.flashSession != null) {
            TorchController.requireMainThread();
            // An unavailable flash is not hidden, but the method returns either way.
            if (controller.scene.flashSession.isFlashAvailable()) {
                controller.scene.flashSession.hide();
            }
            return;
        }
        if ((notchLayoutType == LayoutType.SCREEN_RECORDING
                || notchLayoutType == LayoutType.VOICE_RECORDING) && controller.scene.childSource != null) {
            RecordingBindings childSource = controller.scene.childSource;
            RecordingBindings.requireMain();
            // Both recording types share one owner; the layout type is handed to the consumer
            // callback, which is the only part of this branch that differs between them.
            childSource.scheduleWhen(new ConditionCheck(childSource, 26), new ConsumerCallback(childSource, 19, notchLayoutType));
            return;
        }
        if (notchLayoutType == LayoutType.DOWNLOAD_UPLOAD) {
            DownloadIslandController downloadIslandController = controller.scene.actionOwner;
            // A fresh task is taken from the owner and given a step that holds both the owner and
            // that same task.
            CancellableTask2 cancellableTask = downloadIslandController.createTask();
            cancellableTask.post(new ChargeTask(downloadIslandController, cancellableTask, 10));
            return;
        }
        if (notchLayoutType == LayoutType.ALARM
                || notchLayoutType == LayoutType.STOPWATCH
                || notchLayoutType == LayoutType.TIMER) {
            SpecialClockManager clockSource = controller.scene.clockSource;
            // With a null clock owner the alarm, stopwatch and timer types fall through to the
            // native producer path instead of returning.
            if (clockSource != null) {
                SpecialClockManager.checkMainThread();
                ClockPageController closeRequest = clockSource.expandedSlot(notchLayoutType);
                // 回调需要引用尚未创建的任务，先用数组占位
                MainThreadSubscriber[] taskHolder = {null};
                ConditionCheck condition = new ConditionCheck(clockSource, 6);
                TaskCleanupCallback callback = new TaskCleanupCallback(clockSource, taskHolder, 1);
                IslandContext scheduler = clockSource.host;
                Handler handler = clockSource.mainHandler;
                MainThreadSubscriber task = new MainThreadSubscriber((NativeScene) scheduler, handler, condition, callback);
                // Filled before the task is registered in finishedTasks or run, so the cleanup
                // callback can reach the task through the holder whenever it fires.
                taskHolder[0] = task;
                clockSource.finishedTasks.add(task);
                // The first step receives the task and the page controller taken from the expanded
                // slot for this clock type.
                task.runSafely(new AnimationStepTask(task, closeRequest));
                return;
            }
        }
        if (notchLayoutType == LayoutType.SILENT_ALERT) {
            RingerOverlay stopwatchOwner = controller.scene.stopwatchOwner;
            RingerOverlay.checkMainThread();
            stopwatchOwner.hideAlert(false);
            return;
        }
        if (notchLayoutType == LayoutType.WEATHER) {
            ExpandedWeatherOwner expandedWeatherOwner = controller.scene.weatherCard;
            // The weather, quick and standby branches each pass a ResultHandler2 on this helper
            // with their own code: 0, 1 and 2.
            ResultHandler2 weatherCloseCallback = new ResultHandler2(this, 0);
            ExpandedWeatherOwner.assertMainThread();
            // When there is nothing to close, this throws CancellationException instead of
            // returning: the big weather view is not shown, there is no root layout, or a dismiss
            // or hide is already under way. A repeat call while hideRequested is still true
            // therefore throws.
            if (!expandedWeatherOwner.isBigWeatherShown()
                    || expandedWeatherOwner.rootLayout == null
                    || expandedWeatherOwner.dismissing || expandedWeatherOwner.hideRequested) {
                throw new CancellationException("No actual source-visible weather close job");
            }
            // The captured generation must still equal the owner's generation when the step runs.
            // A mismatch means another open or close has replaced this one.
            long generation = expandedWeatherOwner.generation;
            // These flags are set before the step is posted, so they already hold when it runs.
            expandedWeatherOwner.hideRequested = true;
            expandedWeatherOwner.pending = false;
            expandedWeatherOwner.pendingOpen = false;
            // 8 is View.GONE; the layout is hidden at once, before the posted close step runs.
            expandedWeatherOwner.host.state.setExpandedVisibility(LayoutType.WEATHER, 8);
            expandedWeatherOwner.handler.post(new WeatherCloseStep(expandedWeatherOwner, generation, weatherCloseCallback));
            return;
        }
        if (notchLayoutType == LayoutType.QUICK) {
            controller.scene.volumeSession.collapse(new ResultHandler2(this, 1));
            return;
        }
        if (notchLayoutType == LayoutType.ANALOG_STANDBY || notchLayoutType == LayoutType.DIGITAL_STANDBY) {
            // ANALOG_STANDBY maps to ClockFaceType.ANALOG; DIGITAL_STANDBY, the only other type
            // reaching this line, maps to DIGITAL.
            ClockFaceType clockFaceType = notchLayoutType == LayoutType.ANALOG_STANDBY
                    ? ClockFaceType.ANALOG
                    : ClockFaceType.DIGITAL;
            controller.scene.standbySession.dismissAttempt(clockFaceType, new ResultHandler2(this, 2));
            return;
        }
        // Remaining types, including those that fell through above, are handled by the native
        // producer, and checkMainThreadAndActive runs before any slot is read.
        NativeNotificationProducer owner = controller.requireOwner("ki.j7 native feature close " + notchLayoutType);
        owner.checkMainThreadAndActive();
        // Returns without action when the slot has no view and its visibility is not 0
        // (View.VISIBLE), so a feature that is neither inflated nor marked visible is ignored. A
        // bound view, or visibility 0 without a view, continues.
        if (owner.host.state.expandedSlot(notchLayoutType).view == null
                && owner.host.state.expandedSlot(notchLayoutType).visibility != 0) {
            return;
        }
        if (notchLayoutType == LayoutType.WELCOME || notchLayoutType == LayoutType.EXPIRY) {
            MusicController slot = owner.host.welcomeSlots;
            NativeNotificationProducer.requireOwner(slot, notchLayoutType);
            // WELCOME and EXPIRY share the welcome slots owner; the close is scheduled through the
            // slot for the given type.
            slot.slotFor(notchLayoutType).scheduleIfIdle(new ConditionCheck(owner, 23), new ErrorCallback2(owner, 6));
            return;
        }
        if (notchLayoutType == LayoutType.BLUETOOTH) {
            BluetoothSession session = owner.host.sceneOwner;
            NativeNotificationProducer.requireOwner(session, notchLayoutType);
            BluetoothSession.assertMainThread();
            // Skipped when the session is not ready or its Bluetooth slot visibility is not 0;
            // otherwise the state timeout is cancelled before the switch is handled.
            if (!session.isReady() || session.host.state.expandedSlot(LayoutType.BLUETOOTH).visibility != 0) {
                return;
            }
            session.cancelStateTimeout();
            session.handleSwitch();
            return;
        }
        if (notchLayoutType == LayoutType.MUSIC) {
            MusicScene page = owner.host.musicScene;
            NativeNotificationProducer.requireOwner(page, notchLayoutType);
            page.startRequest(new ErrorCallback2(owner, 0));
            return;
        }
        if (notchLayoutType == LayoutType.ONGOING_OTHER_CALL) {
            CallOverlayController overlay = owner.host.contentOwner;
            NativeNotificationProducer.requireOwner(overlay, notchLayoutType);
            // The call is started with the NotchLayoutType constant rather than LayoutType, and
            // the overlay is passed on to the completion callback only after requireOwner has been
            // given it.
            owner.host.startCall(
                    NotchLayoutType.ONGOING_OTHER_CALL,
                    true,
                    new TaskCompletionCallback(owner, 17, overlay));
            return;
        }
        // Reached by any type that passes the slot check but has no branch, for example
        // NOTIFICATION, or a call, flash, recording or clock type whose owner was null.
        throw new IllegalStateException("Loaded feature has no current outside-touch continuation: " + notchLayoutType);
    }

    // 通知页已加载时返回多条通知页面，否则返回 null
    public MultiNotifPage getNotificationPanel() {
        // The panel is offered only while the NOTIFICATION slot holds a view; multiPage itself can
        // still be null then.
        return controller.visibilityState.expandedSlot(LayoutType.NOTIFICATION).view != null
                ? controller.multiPage : null;
    }

    public List getNotifications() {
        // The host's list is returned as it is, with no copy made here.
        return controller.host.notificationWindows;
    }

    /**
     * Types 25, 12, 20, 3 and 4 come from owners or registries on the session. Type 25 or 12 with
     * a null owner carries on to the slot search below, while 12 with an owner but no overlay
     * returns null.
     */
    public MotionLayout getMotionLayout(int i) {
        View view;

        if (i == 25) {
            FaceUnlockController iFaceStateController = controller.scene.timerOwner;
            if (iFaceStateController != null) {
                return iFaceStateController.motionLayout;
            }
        }
        if (i == 12) {
            TorchController tSession = controller.scene.flashSession;
            if (tSession != null) {
                MotionHost motionHost = tSession.overlay;
                return motionHost != null ? motionHost.motionLayout : null;
            }
        }

        if (i == 20 ) {
            return controller.scene.actionOwner.motionLayout;
        }

        if (i == 3) {
            NotificationPanelView notificationPanelView = controller.viewRegistry;
            // The registry is only searched once its root layout exists; before that the result is
            // null.
            return notificationPanelView.rootLayout != null ?
                    (MotionLayout) notificationPanelView.findView(R.id.singleNotifMotionLayout, MotionLayout.class) :
                    null;
        }

        if (i == 4) {
            MultiNotifPage notificationPanelView = controller.multiPage;
            return notificationPanelView != null
                    ? notificationPanelView.motionLayout : null;
        }

        // All other types map to a LayoutType whose expanded slot view is the search root; if that
        // slot holds no view, null is returned and the producer fallback at the end is not tried.
        LayoutType type = NativeNotificationProducer.featureForType(i);

        view = controller.visibilityState.expandedSlot(type).view;

        if (view == null) {
            return null;
        }


        if (i == 6)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.weatherMotionLayout, MotionLayout.class);

        if (i == 2)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.silentAlertMotionLayout, MotionLayout.class);

        if (i == 1)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.chargingMotionLayout, MotionLayout.class);


        if (i == 5)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.musicMotionLayout, MotionLayout.class);

        if (i == 7)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.alarmMotionLayout, MotionLayout.class);

        if (i == 8)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.stopWatchMotionLayout, MotionLayout.class);

        if (i == 9)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.timerMotionLayout, MotionLayout.class);

        if (i == 10)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.screenRecordingMotionLayout, MotionLayout.class);

        if (i == 11)
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.voiceRecordMotionLayout, MotionLayout.class);

        if (i == 14) {
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.bluetoothMotionLayout, MotionLayout.class);
        }

        if (i == 15) {
            // Type 15's id is looked up by name at run time; getIdentifier gives 0 when the
            // package has no such id, and then null is returned.
            int resId = view.getResources().getIdentifier("expandMotionLayout", "id", view.getContext().getPackageName());
            return resId != 0 ? view.findViewById(resId) : null;
        }

        if (i == 16) { // Analog Standby
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.analogStandByMotionLayout, MotionLayout.class);
        }
        if (i == 21) { // Digital Standby
            return (MotionLayout) NotchViews.findRequiredView(view, R.id.digitalStandByMotionLayout, MotionLayout.class);
        }


        // A bound view whose type has no case above is passed to the native producer's own
        // getMotionLayout.
        return controller
                .requireOwner("d1.l exact motion getter ".concat(EnumNames.islandTypeNameOrNull(i)))
                .getMotionLayout(i);
    }

    // 仅判断是否为取消异常，不做其他处理
    public void handleException(Exception exception) {
        boolean cancelled = exception instanceof CancellationException;
    }

    // 移除单条通知视图，并清除其布局登记
    public void removeSingleNotification(RelativeLayout relativeLayout) {
        controller.actionHandler.removeNotificationView(relativeLayout);
        // The binding is cleared only when it still refers to this exact layout, so removing an
        // older view leaves a newer binding in the slot untouched.
        if( controller.visibilityState.expandedSlot(LayoutType.SINGLE_NOTIFICATION).view == relativeLayout){
            controller.visibilityState.bindExpandedView(LayoutType.SINGLE_NOTIFICATION,null);
        }
    }
}
