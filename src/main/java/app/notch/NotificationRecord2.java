package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

/**
 * Mutable holder for a notification's flags, intents and actions; nothing here fills or checks
 * them.
 */
public final class NotificationRecord2 {
   public boolean autoCancel;
   public boolean silent;
   public long postTime;
   public StatusBarNotification statusNotification;
   public String packageName;
   public String tag;
   public PendingIntent contentIntent;
   public Notification.Action primaryAction;
   public Notification.Action secondaryAction;
   public Notification.Action snoozeAction;
   public Notification.Action dismissAction;
   /** The timer's last remaining time and the text shown for it, written by its countdown. */
   public long remainingMillis;
   public String displayText;
   /** Set while a completed timer waits for its delayed dismissal (ActionConsumer3 kind 2). */
   public boolean dismissPending;
}
