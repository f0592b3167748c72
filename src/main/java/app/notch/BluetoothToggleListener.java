/*
 * Click handler for two bluetooth preference toggles on a presenter. Mode 0 stores the stay-always
 * flag as the inverse of the presenter's closed field and, when closed was false, runs the
 * presenter's permission runnable. Any other mode flips the lock-screen flag. Both modes refresh
 * the presenter's bluetooth state afterwards, and preference failures are swallowed so the refresh
 * still happens.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

public final class BluetoothToggleListener implements View.OnClickListener {
    public final int mode;
    public final SingleNotifPresenter presenter;

    public BluetoothToggleListener(SingleNotifPresenter singleNotifPresenter, int i) {
        this.mode = i;
        this.presenter = singleNotifPresenter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SingleNotifPresenter presenter = this.presenter;
                // Captured before the write and refresh, so the permission step below follows the
                // value seen at click time.
                boolean enabled = presenter.closed;
                boolean stayAlways = !enabled;
                Activity activity = (Activity) presenter.handler;
                try {
                    SharedPreferences prefs = CompatHelper.getTimePrefs(activity);
                    if (prefs != null) {
                        prefs.edit().putBoolean("key_bluetooth_stay_always", stayAlways).apply();
                    }
                } catch (Exception unused) {
                }
                presenter.refreshBluetoothState();
                if (!enabled) {
                    // extraList is cast to a PermissionRunnable and run only when one is set.
                    PermissionRunnable permissionRunnable = (PermissionRunnable) presenter.extraList;
                    if (permissionRunnable != null) {
                        permissionRunnable.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                SingleNotifPresenter singleNotifPresenter = this.presenter;
                Activity activity2 = (Activity) singleNotifPresenter.handler;
                boolean inLockScreen = false;
                try {
                    SharedPreferences timePrefs = CompatHelper.getTimePrefs(activity2);
                    if (timePrefs != null) {
                        // A missing key or a failed read leaves the value false, so the click
                        // writes true; a stored true writes false.
                        inLockScreen = timePrefs.getBoolean("key_bluetooth_in_lock_screen", false);
                    }
                } catch (Exception unused2) {
                }
                boolean newValue = !inLockScreen;
                try {
                    SharedPreferences timePrefs2 = CompatHelper.getTimePrefs(activity2);
                    if (timePrefs2 != null) {
                        timePrefs2.edit().putBoolean("key_bluetooth_in_lock_screen", newValue).apply();
                    }
                } catch (Exception unused3) {
                }
                singleNotifPresenter.refreshBluetoothState();
                return;
        }
    }
}
