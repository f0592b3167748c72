/*
 * Gives a result that depends on the constructor used. Mode 0 reads key_silent_notification from
 * the host scene, defaulting to false, and returns it boxed. Mode 1 walks the listener service's
 * active notifications, cancels each one that qualifies and returns null. The sweep stops early
 * when the thread is interrupted, the controller is closed or the host is no longer bound.
 * Failures on a single notification are logged and skipped rather than ending the loop.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * Supplies the silent-notification setting (mode 0), or cancels the active
 * notifications that are not foreground services and not from clock apps (mode 1).
 */
public final class NotificationCleanup implements java.util.function.Supplier {
    public final int mode;
    public final SingleNotifController controller;

    public NotificationCleanup(SingleNotifController controller) {
        this.mode = 1;
        this.controller = controller;
    }

    /**
     * The Context is not stored; this constructor only selects mode 0.
     */
    public NotificationCleanup(SingleNotifController controller, Context context) {
        this.mode = 0;
        this.controller = controller;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0:
                return controller.controller.host.scene.getPrefBoolean("key_silent_notification", false);

            default:
                SingleNotifController c = controller;

                try {
                    c.controller.getClass();

                    // The service is used only while FloatingNotifService reports it is connected;
                    // otherwise nothing is cancelled.
                    NotificationListenerService listenerService = FloatingNotifService.state.connected ? FloatingNotifService.instance : null;

                    if (listenerService != null) {
                        StatusBarNotification[] activeNotifications = listenerService.getActiveNotifications();

                        // A null array is treated as nothing to cancel.
                        if (activeNotifications != null) {
                            for (StatusBarNotification n : activeNotifications) {
                                try {
                                    // Checked before each notification, so a cancelled or unbound
                                    // sweep returns at once and leaves the remaining notifications
                                    // alone.
                                    if (Thread.currentThread().isInterrupted() || c.closed || !c.controller.host.isBound()) {
                                        return null;
                                    }

                                    Notification notification = n.getNotification();
                                    // Bit test: any notification with FLAG_FOREGROUND_SERVICE set
                                    // gives a nonzero result and is kept.
                                    boolean isNotForegroundService = (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) == 0;

                                    if (isNotForegroundService) {
                                        String packageName = n.getPackageName();
                                        // Locale.ROOT keeps lower-casing independent of the device
                                        // language. A null package fails the name check, so such a
                                        // notification is cancelled.
                                        String lowerPkg = packageName != null ? packageName.toLowerCase(java.util.Locale.ROOT) : null;

                                        // This is a substring match, so a package such as one
                                        // containing "clock" anywhere in its name is kept whatever
                                        // the app actually does.
                                        boolean isAppOrSystem = lowerPkg != null && (
                                                lowerPkg.contains("timer") || lowerPkg.contains("stopwatch") || lowerPkg.contains("clock") || lowerPkg.contains("alarm")
                                        );

                                        if (!isAppOrSystem) {
                                            String key = n.getKey();
                                            // A notification without a key cannot be cancelled
                                            // this way and is skipped.
                                            if (key != null) {
                                                listenerService.cancelNotification(key);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Logged for each item, so one failing notification does not
                                    // stop the rest of the loop.
                                    c.controller.logFailure(ex);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The outer catch covers failures before the loop, such as fetching the active
                    // list.
                    c.controller.logFailure(e);
                }

                return null;
        }
    }
}
