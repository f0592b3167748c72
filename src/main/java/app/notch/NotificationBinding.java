package app.notch;

import android.service.notification.StatusBarNotification;

/**
 * Opens the island page of one recording or clock notification once its task subscribes
 * (DispatchTask5 kinds 17 and 3): a screen or voice recording shows through the scene's
 * startRecording (the page's own reset runs after the small page hides); an alarm, stopwatch or
 * timer starts its clock page from the notification. The task's stop condition ends the page.
 */
public final class NotificationBinding implements TaskFactory, TaskFactory2 {
    public final Object owner;
    public final NotificationType type;
    public final NotificationRecord5 record;
    /** The RecordingTask or MainThreadSubscriber that subscribed. */
    public final Object task;

    public NotificationBinding(RecordingBindings owner, NotificationType type, NotificationRecord5 record, RecordingTask task) {
        this.owner = owner;
        this.type = type;
        this.record = record;
        this.task = task;
    }

    public NotificationBinding(SpecialClockManager owner, NotificationType type, NotificationRecord5 record, MainThreadSubscriber task) {
        this.owner = owner;
        this.type = type;
        this.record = record;
        this.task = task;
    }

    @Override
    public Cancelable createTask(ResultDispatcher dispatcher) {
        RecordingBindings bindings = (RecordingBindings) owner;
        ConditionCheck stopCondition = new ConditionCheck(task, 27);
        if (type == NotificationType.VOICE_RECORDING) {
            return bindings.host.startRecording(NotchLayoutType.VOICE_RECORDING, stopCondition,
                    new AccessibilityServiceTask(bindings.slotBindings, 0), dispatcher);
        }
        ScreenRecordController screen = bindings.screenBindings;
        return bindings.host.startRecording(NotchLayoutType.SCREEN_RECORDING, stopCondition,
                screen::resetCountdownView, dispatcher);
    }

    @Override
    public Cancelable createTask2(ResultDispatcher dispatcher) {
        SpecialClockManager manager = (SpecialClockManager) owner;
        StatusBarNotification sbn = (StatusBarNotification) record.notification;
        MainThreadSubscriber child = new MainThreadSubscriber((NativeScene) manager.host, manager.mainHandler,
                new ConditionCheck(task, 2), dispatcher);
        if (type == NotificationType.ALARM) {
            // The alarm page reads the alarm notification (TaskRunner kind 3).
            child.post(new TaskRunner(manager.timerSlot, sbn, child, 3));
        } else if (type == NotificationType.TIMER) {
            // The timer page starts from the notification while its setting is on.
            child.submitToExecutor(() -> AppPrefs.timerNotch != null ? AppPrefs.timerNotch
                    : AppPrefs.readTimerNotch(manager.host.service),
                    new NotificationConsumer2(manager.expandedSlotHolder, child, new StatusNotification(sbn, false)));
        } else {
            // The stopwatch page starts from the notification (DispatchTask7 kind 28).
            child.post(new DispatchTask7(manager.stopwatchSlot, sbn, child, 28));
        }
        return child;
    }
}
