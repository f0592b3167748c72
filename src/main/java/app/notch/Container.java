package app.notch;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * The scope one posted notification is admitted in: the notification intake and island session
 * it came through, the intake generation and whether notifications were enabled when it
 * arrived. It stays available only while all of them are still current.
 */
public final class Container {
    public final NotifIntake intake;
    public final IslandSession session;
    public final long generation;
    public final boolean active;

    public Container(NotifIntake intake, IslandSession session, long generation, boolean active) {
        this.intake = intake;
        this.session = session;
        this.generation = generation;
        this.active = active;
    }

    public boolean isAvailable() {
        return session.isActive() && active && intake.isCurrent(generation);
    }

    public Context getContext() {
        return intake.service;
    }

    /** A setting of the intake's preferences (the notch file). */
    public boolean getBoolean(String key, boolean defaultValue) {
        return intake.prefs.getBoolean(key, defaultValue);
    }

    /** Removes the notification from the shade through the notification listener. */
    public void cancelByKey(String key) {
        ((FloatingNotifService) session.host).cancelNotification(key);
    }

    /** Queues the notification for the island; it is shown only while this scope is still available. */
    public void postToIsland(StatusBarNotification notification, NotificationListenerService.RankingMap rankingMap) {
        ((NotificationQueue) session.prefs).enqueue(notification, rankingMap, new ConditionCheck(this, 19));
    }
}
