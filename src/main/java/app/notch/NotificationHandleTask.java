/*
 * Runnable that decides how a posted notification reaches the music island. It reads the
 * StatusBarNotification from the record, then checks notch readiness, the expanded page, the
 * global isNotifEnabled preference and a per-package preference. An allowed notification is stored
 * on the controller and handed to a NotificationTask posted through the BindingHost, after an icon
 * update unless the icon cache already matches. Every other case falls back to controller.bindText
 * with DISCOVERY_ONLY. callback.isValid is rechecked around the slow steps, and a failed check
 * throws MusicIslandController.replacedCancellation.
 */
package app.notch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Objects;

public final class NotificationHandleTask implements Runnable {

    public final MusicIslandController controller;

    public final NotificationRecord5 statusBarNotification;

    public final FloatingNotifService service;

    public final BindingHost callback;

    public final boolean isRetry;

    public NotificationHandleTask(MusicIslandController controller,
            NotificationRecord5 statusBarNotification,
            FloatingNotifService floatingNotifService,
            BindingHost callback, boolean retry) {
        super();
        this.controller = controller;
        this.statusBarNotification = statusBarNotification;
        this.service = floatingNotifService;
        this.callback = callback;
        this.isRetry = retry;
    }

    @Override
    public final void run() {
        MusicIslandController controller = this.controller;
        NotificationRecord5 statusBarNotification = this.statusBarNotification;
        Context setup = this.service;
        BindingHost callback = this.callback;
        boolean retry = this.isRetry;
        // getClass only forces a NullPointerException here if controller is null.
        controller.getClass();
        StatusBarNotification sbn = (StatusBarNotification) statusBarNotification.notification;
        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName();
        // getSystemService may return null, in which case no channel is looked up.
        NotificationManager systemService = setup.getSystemService(NotificationManager.class);
        NotificationChannel channel = systemService == null ? null : systemService.getNotificationChannel(notification.getChannelId());
        boolean defaultEnabled = true;
        // Channel importance and alert settings are read but not used
        if (channel != null && channel.getImportance() != 1) {
            channel.getImportance();
        }
        int flags = notification.flags;
        if (notification.sound == null && notification.vibrate == null) {
            int defaultSound = notification.defaults & 1;
        }
        if (!callback.isValid()) {
            throw MusicIslandController.replacedCancellation();
        }
        boolean enabled = controller.host.config.isNotchReady();
        // continueMode never changes, so both fallback paths pass DISCOVERY_ONLY.
        ContinueMode continueMode = ContinueMode.DISCOVERY_ONLY;
        if (enabled) {
            IslandContext host = controller.host;
            if (host.views.expandedPage != null) {
                // The global switch defaults to false, so nothing is shown until the preference is
                // set to true.
                boolean isEnabled = ((SharedPreferences) host.prefs.primary).getBoolean("isNotifEnabled", false);
                // These system packages are off by default when they are installed
                if (packageName.equals("com.android.systemui") || packageName.equals("com.milink.service") || packageName.equals("com.miui.tsmclient")) {
                    try {
                        setup.getPackageManager().getApplicationInfo(packageName, 0);
                        defaultEnabled = false;
                    } catch (Exception e) {
                        // not installed: keep the default
                    }
                }
                // A package with no stored preference uses defaultEnabled: true normally, false
                // for the three listed packages when they are installed.
                boolean appEnabled = ((SharedPreferences) controller.host.prefs.primary).getBoolean(packageName, defaultEnabled);
                if (isEnabled && appEnabled) {
                    // Validity is rechecked after the preference reads and before the controller's
                    // state is changed.
                    if (!callback.isValid()) {
                        throw MusicIslandController.replacedCancellation();
                    }
                    controller.notification = notification;
                    controller.currentKey = packageName;
                    if (controller.host.musicOwner.isActive()) {
                        MusicPresenter.lastSubtitle = packageName;
                    }
                    // The static cache holds the record's packageName and channelId fields and the
                    // package name from the last icon update. When all three match, icons are not
                    // rebuilt and NotificationTask kind 1 is posted.
                    if (Objects.equals(MusicIslandController.cachedTitle, (String) statusBarNotification.packageName) && Objects.equals(MusicIslandController.cachedArtist, (String) statusBarNotification.channelId) && Objects.equals(MusicIslandController.cachedAlbum, packageName)) {
                        callback.post(new NotificationTask(1, statusBarNotification, callback, controller, retry));
                    } else {
                        controller.iconController.updateIcons(setup, callback.view, notification, packageName, controller.host.touchOwner, new MusicRequest(callback, 0));
                        // Checked again after updateIcons, so a binding replaced meanwhile neither
                        // updates the cache nor gets a task.
                        if (!callback.isValid()) {
                            throw MusicIslandController.replacedCancellation();
                        }
                        MusicIslandController.cachedTitle = (String) statusBarNotification.packageName;
                        MusicIslandController.cachedArtist = (String) statusBarNotification.channelId;
                        MusicIslandController.cachedAlbum = packageName;
                        callback.post(new NotificationTask(0, statusBarNotification, callback, controller, retry));
                    }
                } else {
                    controller.bindText(callback, packageName, retry, continueMode);
                }
                // The expanded-page path returns here, so the fallback below runs only when the
                // notch is not ready or there is no expanded page.
                return;
            }
        }
        controller.bindText(callback, packageName, retry, continueMode);
    }
}
