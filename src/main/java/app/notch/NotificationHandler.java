/*
 * Filters a status notification through a chain of stages, chosen by the type code, and updates
 * the alarm controller's scan state from it. Type 0 takes a Boolean: false ends the chain, and
 * true subscribes a type 1 handler for the same notification. Type 1 decides whether to keep the
 * notification, from the package's channel row or from title and channel keywords. It stores a
 * matching title or text as the model and records the content intent. Then, depending on actions,
 * upcoming labels and lock state, it picks dismiss and snooze actions, reschedules, arms a delayed
 * timer, or subscribes a type 2 handler. Every path ends with onError(null) on the subscriber or
 * with a subscription of the next stage.
 */
package app.notch;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class NotificationHandler implements Consumer {

    /**
     * Stage selector for accept: 0, 1 or any other value; the three-argument constructor fixes it
     * at 0.
     */
    public final int type;
    public final AlarmController monitor;
    public final StatusNotification notificationInfo;
    public final MainThreadSubscriber callback;

    public NotificationHandler(AlarmController monitor, StatusNotification notificationInfo, MainThreadSubscriber callback,int type) {
        this.type = type;
        this.monitor = monitor;
        this.notificationInfo = notificationInfo;
        this.callback = callback;
    }
    /**
     * Starts a chain at stage 0; its argument order differs from the four-argument constructor.
     */
    public NotificationHandler(AlarmController alarmController, MainThreadSubscriber subscriber, StatusNotification statusNotification) {
        this.type = 0;
        this.monitor = alarmController;
        this.callback = subscriber;
        this.notificationInfo = statusNotification;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0: {
                Boolean granted = (Boolean) obj;
                AlarmController alarmController = this.monitor;
                alarmController.getClass();
                boolean enabled = granted;
                MainThreadSubscriber subscriber = this.callback;
                // A false value ends the chain without reading the notification.
                if (!enabled) {
                    subscriber.onError(null);
                } else {
                    AlarmAction runnable = new AlarmAction(alarmController, subscriber, 7);
                    StatusNotification statusNotification = this.notificationInfo;
                    // The next stage gets the same notification and subscriber, with type 1.
                    subscriber.subscribeActual(runnable, new NotificationHandler(alarmController, statusNotification, subscriber, 1));
                }
                return;
            }
            case 1: {
                AlarmController alarmController = this.monitor;
                alarmController.bindActions();
                StatusNotification statusNotification = this.notificationInfo;
                ScanResult scanResult = alarmController.scanResult;
                String pkg = statusNotification.packageName;
                scanResult.packageName = pkg;
                String[][] channels = CallLabels.notificationChannels;
                String[] channelEntry = null;
                // Linear search for the first row whose entry 0 equals the package; later rows are
                // not examined, and null means the package has no row.
                for (int index = 0; index < channels.length; index++) {
                    // Each row is read at indices 0, 1 and 2.
                    String[] candidate = channels[index];
                    if (candidate[0].equals(pkg)) {
                        channelEntry = candidate;
                        break;
                    }
                }
                Pattern pattern = AlarmController.DIGIT_PATTERN;
                Pattern pattern2 = NotificationText.shortTimePattern;
                MainThreadSubscriber subscriber = this.callback;
                String text = statusNotification.text;
                String title = statusNotification.title;
                String channelId = statusNotification.channelId;
                // With a row, the channel must be present, must not contain row[1] and must not
                // equal row[2], and there must be text or a DIGIT_PATTERN match in the title.
                // Without a row, the title must be non-empty with no stopwatch label, and the
                // channel must be present, must not mention count_down or stopwatch, and may
                // mention timer only together with firing. For example, "timer_firing" passes that
                // last check and "timer_ongoing" fails it.
                boolean accepted = channelEntry != null
                        ? channelId != null && !StatusNotification.containsIgnoreCase(channelId, channelEntry[1]) && !channelId.equalsIgnoreCase(channelEntry[2])
                                && (!text.isEmpty() || pattern.matcher(title).find())
                        : !title.isEmpty() && !AppHolder.containsAnyIgnoreCase(title, AppHolder.stopwatchLabels) && channelId != null
                                && !StatusNotification.containsIgnoreCase(channelId, "count_down") && !StatusNotification.containsIgnoreCase(channelId, "stopwatch")
                                && (!StatusNotification.containsIgnoreCase(channelId, "timer") || StatusNotification.containsIgnoreCase(channelId, "firing"));
                if (!accepted) {
                    subscriber.onError(null);
                    return;
                }
                // Raised for every accepted notification; the timer check built below captures
                // this value.
                alarmController.generation++;
                // Text is checked after title, so when both match, text becomes the model.
                if (pattern.matcher(title).find() || pattern2.matcher(title).find()) {
                    alarmController.modelHolder.model = title;
                }
                if (pattern.matcher(text).find() || pattern2.matcher(text).find()) {
                    alarmController.modelHolder.model = text;
                }
                Notification notification = statusNotification.notification;
                scanResult.contentIntent = notification.contentIntent;
                Notification.Action[] actionArr = notification.actions;
                String[] upcomingLabels = AppHolder.upcomingLabels;
                // With an actions array this branch always ends with a time update and
                // onError(null). Dismiss and snooze actions are picked only when there are exactly
                // two actions and neither title nor text has an upcoming label.
                if (actionArr != null) {
                    scanResult.actionless = false;
                    if (!AppHolder.containsAnyIgnoreCase(title, upcomingLabels) && !AppHolder.containsAnyIgnoreCase(text, upcomingLabels)
                            && actionArr.length != 1 && actionArr.length == 2) {
                        alarmController.rescheduleRepeat();
                        for (Notification.Action action : actionArr) {
                            // Titles are lowercased with the root locale before matching, and a
                            // later matching action overwrites an earlier one.
                            String lowerCase = action.title.toString().toLowerCase(Locale.ROOT);
                            if (CookUiHelper.containsAnyIgnoreCase(lowerCase, CookUiHelper.dismissLabels)) {
                                scanResult.dismissAction = action;
                            }
                            if (CookUiHelper.containsAnyIgnoreCase(lowerCase, CookUiHelper.snoozeLabels)) {
                                scanResult.snoozeAction = action;
                            }
                        }
                    }
                    alarmController.updateTime(title);
                    subscriber.onError(null);
                    return;
                } else if (!AppHolder.containsAnyIgnoreCase(title, upcomingLabels) && !AppHolder.containsAnyIgnoreCase(text, upcomingLabels)) {
                    scanResult.actionless = true;
                    NativeScene nativeScene = alarmController.host;
                    Context context = nativeScene.context;
                    // The KeyguardManager is fetched once and kept on the scan result; with no
                    // context it stays null and the lock check is skipped.
                    if (scanResult.keyguardManager == null && context != null) {
                        scanResult.keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                    }
                    KeyguardManager keyguardManager = scanResult.keyguardManager;
                    // The locked-screen case applies only to the one clock package named here.
                    if (keyguardManager != null && keyguardManager.isKeyguardLocked() && pkg.equals("com.sec.android.app.clockpackage")) {
                        scanResult.keyguardLocked = true;
                        alarmController.rescheduleRepeat();
                    } else {
                        ClockAlarmWatcher clockAlarmWatcher = alarmController.clockWatcher;
                        clockAlarmWatcher.getClass();
                        ClockAlarmWatcher.checkMainThread();
                        // With a current alarm in the clock watcher it reschedules. Otherwise any
                        // earlier timeout timer is cancelled, and a new one carrying the current
                        // generation is scheduled with a delay of 500.
                        if (clockAlarmWatcher.current != null) {
                            alarmController.rescheduleRepeat();
                        } else {
                            MainThreadSubscriber previousTimer = alarmController.timeoutTimer;
                            if (previousTimer != null) {
                                previousTimer.cancel();
                            }
                            long generation = alarmController.generation;
                            ValidityCheck2 validityCheck2 = new ValidityCheck2(alarmController, generation, 0);
                            Handler handler = alarmController.handler;
                            MainThreadSubscriber timer = new MainThreadSubscriber(nativeScene, handler, validityCheck2, null);
                            alarmController.timeoutTimer = timer;
                            timer.schedule(new TaskRunnable(alarmController, timer, 0), 500L);
                        }
                    }
                    alarmController.updateTime(title);
                    subscriber.onError(null);
                    return;
                } else {
                    // An upcoming label without actions hands the notification to stage 2 through
                    // another subscription.
                    scanResult.actionless = false;
                    subscriber.subscribeActual(new AlarmAction(alarmController, subscriber, 8), new NotificationHandler(alarmController, statusNotification, subscriber, 2));
                    return;
                }
            }
            // Stage 2, like any other type, only updates the time from the title and ends the
            // chain.
            default: {
                AlarmController alarmController = this.monitor;
                alarmController.getClass();
                alarmController.updateTime(this.notificationInfo.title);
                this.callback.onError(null);
                return;
            }
        }
    }
}
