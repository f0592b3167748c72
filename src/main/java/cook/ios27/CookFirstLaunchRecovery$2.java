/*
 * Runnable posted by CookFirstLaunchRecovery.schedulePermission that calls
 * cookRetryPermissionCompletion on the held activity.
 */
package cook.ios27;

import com.zentenix.notchscreenview.activity.PermissionActivity;

public final class CookFirstLaunchRecovery$2 implements Runnable {
    private final PermissionActivity activity;

    public CookFirstLaunchRecovery$2(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cookRetryPermissionCompletion();
    }
}
