package app.notch;

import com.zentenix.notchscreenview.activity.PermissionActivity;

/**
 * The permission page's posted and dialog actions, by kind: 0 asks for the phone permissions,
 * 1 opens the app's system details page, 2 opens notification listener settings, 3 opens
 * accessibility settings, 4 closes the page back to the home screen that opened it, 5 and 6
 * redraw the page (the polling refresh and a bound service's return).
 */
public final class PermissionAction implements Runnable {
    public final PermissionActivity activity;
    public final int kind;

    public PermissionAction(PermissionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        PermissionActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.requestPhonePermissions();
                return;
            case 1:
                PermissionActivity.openAppDetails(activity);
                return;
            case 2:
                activity.openSettingsFor(2);
                return;
            case 3:
                activity.openSettingsFor(1);
                return;
            case 4:
                // The home screen finishes the pending master switch itself when it comes back.
                if (activity.isActive()) activity.finish();
                return;
            default:
                if (activity.isActive()) activity.refreshPermissionState();
        }
    }
}
