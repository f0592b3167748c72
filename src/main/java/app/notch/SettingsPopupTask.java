/*
 * Runs one step of the popup-disabling screen on its DisablePopups controller, with the step
 * chosen by action. Action 0 collects package names and starts a loading reset with a BackupWriter
 * and a result callback. Action 1 handles notification-listener access. If access is already
 * enabled, it reschedules a refresh one second out. Otherwise it watches the enabled-listener
 * setting and opens the system settings. Action 2 calls setAppEnabled with two nulls. Any other
 * action runs action 0, after storage permission is granted, but only when the UI can update,
 * nothing is loading and access is held.
 */
package app.notch;

import android.app.Activity;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.telrevia.cook.R;

import java.util.ArrayList;

public final class SettingsPopupTask implements Runnable {
    public final int action;
    public final DisablePopups controller;

    public SettingsPopupTask(DisablePopups controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    private void showResetLoading() {
        DisablePopups disablePopups = this.controller;
        ArrayList applications = disablePopups.collectPackageNames();
        disablePopups.startLoad(
                true,
                R.string.reseting,
                new BackupWriter(disablePopups, applications, 0),
                new ResultCallback(disablePopups, 2));
    }

    private void requestAccess() {
        DisablePopups disablePopups = this.controller;
        Activity activity = disablePopups.activity;
        if (AppSupport.isNotifServiceEnabled(activity)) {
            disablePopups.awaitingAccess = true;
            Handler mainHandler = disablePopups.mainHandler;
            // The earlier refresh is removed first, so repeated requests leave a single pending
            // refresh one second out.
            mainHandler.removeCallbacks(disablePopups.refreshTask);
            mainHandler.postDelayed(disablePopups.refreshTask, 1000L);
            disablePopups.scheduleRetry();
            return;
        }
        disablePopups.awaitingResume = true;
        // The flag keeps the content observer from being registered more than once.
        if (!disablePopups.observerRegistered) {
            activity.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("enabled_notification_listeners"),
                    false,
                    disablePopups.settingsObserver);
            disablePopups.observerRegistered = true;
        }
        int openResult = CookUiHelper.launchFirstSettingsIntent(
                activity,
                CookUiHelper.notificationListenerIntents(activity),
                -1);
        // A result of 3 is only logged, and the awaiting flags stay set.
        if (openResult == 3) {
            Log.w("CookDisablePopups", "Original settings target unavailable");
        }
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                showResetLoading();
                return;

            case 1:
                requestAccess();
                return;

            case 2:
                DisablePopups controller = this.controller;
                controller.setAppEnabled(null, null);
                return;

            default:
                DisablePopups disablePopups = this.controller;
                if (disablePopups.canUpdateUi() && !disablePopups.loading && disablePopups.hasAccess()) {
                    // The reset runs only through the permission request, as a new action 0 task.
                    disablePopups.requireStoragePermission(new SettingsPopupTask(disablePopups, 0));
                }
        }
    }
}
