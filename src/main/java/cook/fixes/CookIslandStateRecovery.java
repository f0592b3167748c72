/*
 * Replays each notification the running FloatingNotifService still shows through its own
 * onNotificationPosted handler, passing a null ranking map.
 */
package cook.fixes;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

public final class CookIslandStateRecovery {
    private CookIslandStateRecovery() {
    }

    /**
     * Returns quietly when there is no instance or no list; exceptions are swallowed, so a failure
     * partway leaves earlier notifications already replayed.
     */
    public static void replayActiveNotifications() {
        try {
            FloatingNotifService service = FloatingNotifService.instance;
            if (service == null) {
                return;
            }
            StatusBarNotification[] active =
                    service.getActiveNotifications();
            if (active == null) {
                return;
            }
            for (StatusBarNotification sbn : active) {
                if (sbn != null) {
                    service.onNotificationPosted(sbn, null);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
