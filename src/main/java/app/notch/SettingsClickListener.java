/*
 * Click handler for the charging-reminder settings screen that chooses its effect by action code.
 * Codes 0 to 2 toggle a stored switch, codes 3 to 6 step a seek value down or up by one with a
 * boolean fixed per case, and any other code starts a live-alert demo through the accessibility
 * service. The demo runs only while the view is active and the feature is enabled, must start on
 * the main thread, and replaces any running demo task, cancelling the old task only after the new
 * one is stored.
 */
package app.notch;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.atomic.AtomicLongArray;

public final class SettingsClickListener implements View.OnClickListener {
    public final ChargingReminderView settings;
    public final int action;

    public SettingsClickListener(ChargingReminderView chargingReminderView, int i) {
        action = i;
        settings = chargingReminderView;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ChargingReminderView chargingReminderView = settings;
                // Each toggle passes the preference key together with the switch view it belongs
                // to.
                chargingReminderView.toggleSwitch("key_charging_connect_popup", chargingReminderView.popupSwitch);
                return;
            case 1:
                ChargingReminderView chargingReminderView2 = settings;
                chargingReminderView2.toggleSwitch("key_low_battery_enable", chargingReminderView2.batterySwitch);
                return;
            case 2:
                ChargingReminderView chargingReminderView3 = settings;
                chargingReminderView3.toggleSwitch("key_charging_disconnect_popup", chargingReminderView3.disconnectSwitch);
                return;
            case 3:
                // Codes 3 and 4 step down and up with true; codes 5 and 6 do the same with false.
                settings.adjustSeekValue(-1, true);
                return;
            case 4:
                settings.adjustSeekValue(1, true);
                return;
            case 5:
                settings.adjustSeekValue(-1, false);
                return;
            case 6:
                settings.adjustSeekValue(1, false);
                return;
            default:
                ChargingReminderView chargingReminderView4 = settings;
                Activity activity = chargingReminderView4.activity;
                // The demo is silently ignored unless the view is active and the feature is
                // enabled.
                if (!chargingReminderView4.active || !chargingReminderView4.isFeatureEnabled()) {
                    return;
                }
                AtomicLongArray counters = SettingsHelper.counters;
                long longValue = EditorCommit.COMMIT_COUNTER.get();
                try {
                    // The guard gets the view, the activity and the commit counter value read just
                    // above.
                    ActivityGuard activityGuard = new ActivityGuard(chargingReminderView4, activity, longValue, 0);
                    MyAccesibilityService instance = MyAccesibilityService.instance;
                    // Off the main thread this throws IllegalStateException, which the catch below
                    // handles.
                    if (!(Looper.myLooper() == Looper.getMainLooper())) {
                        throw new IllegalStateException("Charging reminder demo requires Main");
                    } else if (activity == null || !activityGuard.getAsBoolean()) {
                        return;
                    } else {
                        MyAccesibilityService service = MyAccesibilityService.activeInstance();
                        NativeWindowOwner nativeWindowOwner = service == null ? null : service.nativeWindows;
                        // With no active service instance or window owner, the demo is skipped.
                        if (nativeWindowOwner == null) {
                            return;
                        }
                        CancelableDeadline newTask = nativeWindowOwner.runLiveAlertsDemo(true,
                                new GuardedCondition(service, nativeWindowOwner, activityGuard, 6));
                        // A null result leaves any running demo task in place; otherwise the new
                        // task is stored before the old one is cancelled.
                        if (newTask != null) {
                            CancelableDeadline previousTask = chargingReminderView4.demoTask;
                            chargingReminderView4.demoTask = newTask;
                            if (previousTask != null) {
                                previousTask.cancel();
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions are caught here: each one is logged and a short toast
                    // is shown on the activity.
                    Log.e("CookChargingReminders", "Charging reminder demo invocation failed", e);
                    Toast.makeText(activity, "\u6f14\u793a\u6682\u65f6\u65e0\u6cd5\u663e\u793a", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
