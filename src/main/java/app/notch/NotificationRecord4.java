package app.notch;

import android.service.notification.StatusBarNotification;

import java.lang.ref.WeakReference;

public final class NotificationRecord4 {
    public boolean isShown;
    public boolean isCanceled;
    public final long startTime;
    public final long sequenceNumber;
    public long lastShownTime;
    /**
     * Set once per focus fence, so the same fence does not lease this notification twice.
     */
    public long duration;
    public final WeakReference notificationRef;

    public NotificationRecord4(StatusBarNotification statusBarNotification, long j, long j2) {
        // Starts below any real timestamp.
        lastShownTime = Long.MIN_VALUE;
        // Held weakly, so the record does not keep the notification alive.
        notificationRef = new WeakReference<>(statusBarNotification);
        startTime = j;
        sequenceNumber = j2;
    }
}
