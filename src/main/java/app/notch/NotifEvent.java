package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * One change from FloatingNotifService: kind 1 connected (the snapshot holds the full list),
 * 2 posted, 3 removed (with the notification), 5 disconnected.
 */
public final class NotifEvent {
    public final int kind;
    /** The listener that sent the event. */
    public final FloatingNotifService service;
    /** Connection state and active notifications right after the change. */
    public final FloatingNotifService.Snapshot snapshot;
    /** The posted or removed notification; null for kinds 1 and 5. */
    public final StatusBarNotification notification;

    public NotifEvent(int kind, FloatingNotifService service, FloatingNotifService.Snapshot snapshot,
                      StatusBarNotification notification) {
        this.kind = kind;
        this.service = service;
        this.snapshot = snapshot;
        this.notification = notification;
    }

    /** Sent by a listener, of one of the kinds the service sends, with its snapshot. */
    public boolean isValid() {
        if (service == null || snapshot == null) {
            return false;
        }
        return kind == FloatingNotifService.EVENT_CONNECTED || kind == FloatingNotifService.EVENT_POSTED
                || kind == FloatingNotifService.EVENT_REMOVED || kind == FloatingNotifService.EVENT_DISCONNECTED;
    }
}
