package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.telrevia.cook.R;

import java.util.List;

/**
 * Opens the island page of one recording or clock notification once its task subscribes
 * (DispatchTask5 kinds 17 and 3): a screen recording starts its flow from the notification
 * (DispatchTask7 kind 20); a voice recording, with its setting on, builds its page, shows it with
 * the waveform, binds its big page's tap and stop to the notification's content intent and stop
 * action, and reads the notification's time (MediaInfoProvider 12, then its colours and
 * ResultDispatcher3 12); an alarm, stopwatch or timer starts its clock page from the notification.
 * The task's stop condition ends the page.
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
        StatusBarNotification sbn = (StatusBarNotification) record.notification;
        RecordingTask child = new RecordingTask((NativeScene) bindings.host, bindings.handler,
                new ConditionCheck(task, 27), dispatcher);
        if (type == NotificationType.SCREEN_RECORDING) {
            child.runSafely(new DispatchTask7(bindings.screenBindings, sbn, child, 20));
            return child;
        }
        RecordingOwner voice = bindings.slotBindings;
        StatusNotification entry = new StatusNotification(sbn);
        child.submit(new FeatureFlagReader(voice.sessionFactory, 1), enabled -> {
            if (!(Boolean) enabled) {
                child.fail(null);
                return;
            }
            // The page is built once (waitUntil), then the small page shows.
            child.subscribe(new RecordingSource(voice, child, 6), built ->
                    child.subscribe(new RecordingSource(voice, child, 0), shown -> {
                        // As the screen recorder's page: a tap opens the recorder (its content
                        // intent), the stop button sends its stop action.
                        voice.viewBinder.setClickAction(R.id.relBigVoiceRecord, new AccessibilityServiceTask(voice, 1));
                        voice.viewBinder.setClickAction(R.id.btnStopVoiceRecord, new AccessibilityServiceTask(voice, 2));
                        voice.contentIntent = entry.notification.contentIntent;
                        if (entry.notification.actions != null) {
                            for (Notification.Action action : entry.notification.actions) {
                                if (TimeTextUtils.containsAnyIgnoreCase(String.valueOf(action.title), TimeTextUtils.stopWords)) {
                                    voice.action = action;
                                }
                            }
                        }
                        voice.startWaveform();
                        child.submit(new MediaInfoProvider(voice, entry, child, 12), texts ->
                                child.submit(new PreferenceColorSupplier(voice, 1), new ResultDispatcher3(voice,
                                        child, entry, (List) texts, TimeTextUtils.findTimeText((List) texts))));
                    }));
        });
        return child;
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
