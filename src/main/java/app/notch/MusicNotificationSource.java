package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * The music island's source: the media notification (or none), its key and the notification
 * listener that was current when it was made. Reusable only while all of them still are.
 */
public final class MusicNotificationSource {
    public final MusicIslandController owner;
    public final StatusBarNotification notification;
    /** The notification's key, or null when there is no notification. */
    public final String sessionKey;
    public final FloatingNotifService service;
    /** The listener's connected state at creation; isReusable compares against it. */
    public final boolean connected;

    public MusicNotificationSource(MusicIslandController owner, StatusBarNotification notification, FloatingNotifService service) {
        this.owner = owner;
        this.notification = notification;
        this.service = service;
        this.sessionKey = notification == null ? null : notification.getKey();
        this.connected = FloatingNotifService.state.connected;
    }

    /**
     * Valid only while the controller is open, this is still its source, the service is still
     * current, and the connected state has not changed since creation. A null notification needs
     * nothing more; otherwise the listener must be connected and the notification still active.
     */
    public boolean isReusable() {
        MusicIslandController controller = owner;
        return !controller.closed && controller.actualSource == this && controller.host.isActiveService(controller.host.service)
                && FloatingNotifService.instance == service
                && FloatingNotifService.state.connected == connected
                && (notification == null || (connected && service != null && MusicIslandController.isActiveNotification(notification)));
    }
}
