package app.notch;

import android.service.notification.StatusBarNotification;

/**
 * A call handler that can tell whether a notification repeats the call it already tracks.
 */
public interface NotificationFilter4 {
    boolean isDuplicate(StatusBarNotification notification);
}
