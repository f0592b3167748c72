/*
 * Mutable holder for one notification's key, package, dismissible flag, up to four actions,
 * content intent and StatusBarNotification. clear() resets all of these at once.
 */
package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

public final class NotificationHolder {
    public String key;
    public String packageName;
    public boolean dismissible;
    public Notification.Action actionOne;
    public Notification.Action actionTwo;
    public Notification.Action actionThree;
    public Notification.Action actionFour;
    public PendingIntent contentIntent;
    public StatusBarNotification statusBarNotification;

    /** Drops the stored notification, its actions and intent. */
    public void clear() {
        key = null;
        packageName = null;
        dismissible = false;
        actionOne = null;
        actionTwo = null;
        actionThree = null;
        actionFour = null;
        contentIntent = null;
        statusBarNotification = null;
    }
}
