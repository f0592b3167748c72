/*
 * Runs one deferred action on the main activity, chosen by the action code given at construction.
 * The actions are: marking an autostart guide done, opening the permission screen behind a feature
 * gate, restarting carousel auto-advance, syncing the island presenter, starting app lifecycle
 * work, or refreshing edition and banner state. Most actions first check that the activity is
 * neither finishing nor destroyed.
 */
package app.notch;

import android.content.Intent;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;
import com.telrevia.cook.feature.home.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity a = this.activity;
        switch (action) {
            case 0:
                // A RuntimeException from the preference write is swallowed, which leaves the flag
                // unset without crashing the task.
                try {
                    a.getSharedPreferences("cook_colos_autostart_guide", 0)
                            .edit().putBoolean("done", true).apply();
                } catch (RuntimeException e) { /* ignore */ }
                break;

            case 1:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    // The pending flag and its timestamp are written on every call, even when the
                    // launch below is skipped.
                    a.getSharedPreferences("cook_feature_authorization_gate", 0).edit()
                            .putBoolean("pending_master_enable", true)
                            .putLong("pending_master_enable_at", System.currentTimeMillis())
                            .apply();
                    long now = System.currentTimeMillis();
                    // The 700 ms debounce is shared through DeviceInfo2.lastLaunchTime; a second
                    // call 400 ms after a launch writes the preference again but opens no screen.
                    if (now - DeviceInfo2.lastLaunchTime >= 700L) {
                        DeviceInfo2.lastLaunchTime = now;
                        a.startActivity(new Intent(a, PermissionActivity.class)
                                .putExtra("imfromact", "cook_feature_gate")
                                .putExtra("cook_permission_return_component",
                                        MainActivity.class.getName()));
                    }
                }
                break;

            case 2:
                // Auto-advance is stopped and its runnable removed before reposting, so only one
                // advance is queued, now with a 3000 ms page delay.
                SnapHorizontalScrollView sv = a.snapScrollView;
                sv.autoAdvance = false;
                MultiTaskRunnable r = sv.autoAdvanceRunnable;
                sv.removeCallbacks(r);
                sv.pageDelay = 3000L;
                sv.autoAdvance = true;
                sv.postDelayed(r, sv.getCurrentPageDelay());
                break;

            case 3:
                if (a.islandPresenter != null) {
                    if (!a.isFinishing() && !a.isDestroyed()) {
                        a.islandPresenter.syncState();
                    }
                }
                break;

            case 4:
                AppLifecycle.start(a);
                break;

            // Any action code other than 0 to 4 lands here.
            default:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    PaymentDialog.refreshEditionStatus(a);
                    MembershipBannerUpdater.updateTreatUsBanners(a);
                }
                break;
        }
    }
}
