/*
 * Click handler for the permission screen; the action number fixed at construction selects the
 * behaviour. Actions 0 to 2 open the accessibility, notification-access and privacy dialogs
 * through the activity's dialogHelper, each wired to a PermissionAction for its follow-up. Action
 * 3 starts the system request to ignore battery optimisation and records that request in shared
 * preferences. Any other action handles leaving the screen. It checks, in order, for a return from
 * quick settings, from the display flow and from the Bluetooth flow, and otherwise clears pending
 * markers; each of these paths finishes the activity.
 */
package app.notch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.BluetoothActivity;
import com.zentenix.notchscreenview.activity.DisplayActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class PermissionClickListener implements View.OnClickListener {
    public final int action;
    public final PermissionActivity activity;

    public PermissionClickListener(PermissionActivity activity, int i) {
        action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean fallback = false;
        PermissionActivity permissionActivity = this.activity;
        switch (this.action) {
            case 0:
                // The first argument is true only when accessibility is enabled in system settings
                // but no service instance is running, that is, the setting is on while the service
                // is not connected.
                permissionActivity.dialogHelper.showAccessibilityDialog(AppSupport.isAccessibilityEnabled(permissionActivity) && MyAccesibilityService.activeInstance() == null ? true : fallback, new PermissionAction(permissionActivity, 3));
                return;
            case 1:
                PermissionDialogs2 permissionDialogs2 = permissionActivity.dialogHelper;
                PermissionAction permissionAction = new PermissionAction(permissionActivity, 2);
                // Nothing is shown once the activity is gone.
                if (!permissionDialogs2.isActivityGone()) {
                    // Any dialog already held in accessibilityDialog is dismissed before the field
                    // is reused, so this handler leaves at most one of them open.
                    PermissionDialogs2.dismissDialog(permissionDialogs2.accessibilityDialog);
                    Dialog dialog = permissionDialogs2.createDialog(R.layout.layout_accessibility, 17, true);
                    permissionDialogs2.accessibilityDialog = dialog;
                    PermissionDialogs2.setDialogText(dialog, R.id.txtTitle, "通知使用权授权");
                    PermissionDialogs2.setDialogText(dialog, R.id.txtDesc, "1. 点“前往设置”，会直接打开超级岛Pro的通知使用权页面（个别系统会先显示列表，请在列表里点超级岛Pro）。\n2. 打开“允许访问通知”，在系统提示里点“允许”。\n3. 按一次返回键回到本页，开关会自动变成已开启。\n\n本页显示的是服务的真实连接状态，不只是系统开关。");
                    // 8 is View.GONE, so the hint view is hidden in this dialog.
                    PermissionDialogs2.findDialogView(dialog, R.id.txtHintAcceb).setVisibility(8);
                    PermissionDialogs2.setDialogText(dialog, R.id.txtPositive, "前往设置");
                    PermissionDialogs2.findDialogView(dialog, R.id.txtNegative).setOnClickListener(new DismissClickListener(dialog, 8));
                    // The positive button runs PermissionAction 2.
                    PermissionDialogs2.findDialogView(dialog, R.id.txtPositive).setOnClickListener(new ClickDispatcher3(dialog, 29, permissionAction));
                    permissionDialogs2.showDialog(dialog);
                    return;
                }
                return;
            case 2:
                // No privacy dialog is shown while a role or phone request is still pending.
                if (!permissionActivity.sensitiveRolePending && !permissionActivity.sensitivePhonePending) {
                    permissionActivity.dialogHelper.showPrivacyDialog(new PermissionAction(permissionActivity, 5), new PermissionAction(permissionActivity, 0));
                    return;
                }
                return;
            case 3:
                PermissionActivity permissionActivity2 = this.activity;
                int i = PermissionActivity.NO_RETURN_CODE;
                // If the request is already confirmed, only the displayed state is refreshed and
                // no new Settings request starts.
                if (ActivityPolicy.isBatteryCompatConfirmed(permissionActivity2)) {
                    permissionActivity2.refreshPermissionState();
                    return;
                }
                // Marks the request pending with the current time and removes earlier confirmation
                // and return markers before leaving. apply() writes to disk asynchronously but
                // updates the in-memory preferences at once.
                permissionActivity2.getSharedPreferences("cook_battery_authorization_v2", 0).edit().putBoolean("request_pending", true).putLong("request_at", System.currentTimeMillis()).remove("compat_confirmed").remove("compat_fingerprint").remove("completion_settings_returned").remove("manual_completion_settings_returned_v89").apply();
                try {
                    // The result comes back to onActivityResult with request code 8888. If the
                    // screen cannot start, the pending request is cleared again so no pending
                    // marker is left behind.
                    permissionActivity2.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + permissionActivity2.getPackageName())), 8888);
                    return;
                } catch (RuntimeException e) {
                    ActivityPolicy.clearBatteryRequest(permissionActivity2);
                    Log.e("CookBatteryAuth", "Actual battery Settings could not start", e);
                    return;
                }
            default:
                QuickPermissionGate quickPermissionGate = permissionActivity.quickPermission;
                // A return from quick settings takes priority over the other return paths.
                if (quickPermissionGate != null && quickPermissionGate.isReturnedFromQuickSettings()) {
                    QuickPermissionGate quickPermissionGate2 = permissionActivity.quickPermission;
                    quickPermissionGate2.dismissDialog();
                    PermissionActivity owner = (PermissionActivity) quickPermissionGate2.page;
                    if (owner != null) {
                        QuickPermissionGate.clearPendingReturn(owner, (String) quickPermissionGate2.pending);
                    }
                    permissionActivity.finish();
                } else if (CallLabels.isReturnedFromDisplayActivity(permissionActivity)) {
                    try {
                        // The checks run inside the try, so a RuntimeException from any check or
                        // from starting the activity is logged and shown as a long toast; failed
                        // checks and errors both fall through to finish.
                        if (CallLabels.canShowActivity(permissionActivity) && CallLabels.isReturnedFromDisplayActivity(permissionActivity) && CallLabels.hasPendingAuthorization(permissionActivity) && ActivityPolicy.isActivityReady(permissionActivity) && CallLabels.checkVersionOrFinish(permissionActivity)) {
                            CallLabels.clearPendingDisplay(permissionActivity);
                            Intent intent = permissionActivity.getIntent();
                            Intent intent2 = new Intent(permissionActivity, DisplayActivity.class);
                            IntentUtils.copyExtras(intent, intent2);
                            permissionActivity.startActivity(intent2);
                            permissionActivity.finish();
                            return;
                        }
                    } catch (RuntimeException error) {
                        Log.e("CookDisplayPermission", "Actual Display return failed", error);
                        Toast.makeText(permissionActivity, "功能暂时无法打开，请稍后重试", 1).show();
                    }
                    permissionActivity.finish();
                } else if (AppHolder.isReturningFromPermission(permissionActivity)) {
                    try {
                        if (AppHolder.isActivityActive(permissionActivity) && AppHolder.isReturningFromPermission(permissionActivity) && AppHolder.isAuthorizationPending(permissionActivity) && ActivityPolicy.isActivityReady(permissionActivity) && CallLabels.checkVersionOrFinish(permissionActivity)) {
                            AppHolder.clearPendingAuthorization(permissionActivity);
                            permissionActivity.startActivity(new Intent(permissionActivity, BluetoothActivity.class));
                            permissionActivity.finish();
                            return;
                        }
                    } catch (RuntimeException error) {
                        Log.e("CookBluetoothPermission", "Actual Bluetooth return failed", error);
                        Toast.makeText(permissionActivity, "功能暂时无法打开，请稍后重试", 1).show();
                    }
                    permissionActivity.finish();
                } else {
                    // With no known return, every pending marker this screen may have set is
                    // cleared before closing.
                    ActivityPolicy.clearPendingTarget(permissionActivity);
                    FpsPicker.clearWeatherPending(permissionActivity);
                    if (DeviceInfo2.isPending(permissionActivity)) {
                        DeviceInfo2.clearPending(permissionActivity);
                    }
                    permissionActivity.finish();
                }
                return;
        }
    }
}
