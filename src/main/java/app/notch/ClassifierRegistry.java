package app.notch;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.Locale;

/**
 * Classifies a posted notification into the island kinds (call, download, alarm, stopwatch,
 * timer, screen and voice recording). target is the call matcher; owner the presenter of the
 * intake it serves, when given.
 */
public final class ClassifierRegistry {
    public CallMatcher target;
    public final NotchPresenter2 owner;

    public ClassifierRegistry() {
        this.owner = null;
    }

    public ClassifierRegistry(NotchPresenter2 owner) {
        this.owner = owner;
        this.target = AppPrefs.manualApps;
    }

    public NotificationKinds detect(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName();
        String category = notification.category;
        String channelId = notification.getChannelId() == null ? "" : notification.getChannelId().toLowerCase(Locale.ROOT);
        Bundle extras = notification.extras;
        String title = extras == null ? null : String.valueOf(extras.getCharSequence("android.title"));
        CallMatcher matcher = target != null ? target : CallMatcher.defaultCallers;
        boolean isCall = Notification.CATEGORY_CALL.equals(category) || matcher.isCallSource(packageName);
        boolean isDownload = AvatarCache.isBackgroundTransfer(sbn) || Notification.CATEGORY_PROGRESS.equals(category);
        boolean isAlarm = Notification.CATEGORY_ALARM.equals(category)
                || AppHolder.containsAnyIgnoreCase(title, AppHolder.alarmLabels);
        boolean isStopwatch = channelId.contains("stopwatch")
                || AppHolder.containsAnyIgnoreCase(title, AppHolder.stopwatchLabels);
        boolean isTimer = !isStopwatch && (channelId.contains("timer")
                || AppHolder.containsAnyIgnoreCase(title, AppHolder.timerLabels));
        return new NotificationKinds(isCall, isDownload, isAlarm, isStopwatch, isTimer,
                AppSupport.isScreenRecordingNotification(sbn), AppSupport.isAudioRecordingNotification(sbn));
    }
}
