/*
 * Handles quick-settings toggle requests that may need a permission before the setting is applied
 * through the ChannelHolder. Toggle 2 needs write-settings access and opens the system page for
 * it. Toggle 8 needs activity recognition on Android 10 and later, and goes through the permission
 * flow with a new instance as the follow-up listener. Other toggles are applied at once. When the
 * host has a controller but is not showing, the controller is only rebound to the host's flags.
 */
package app.notch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public final class PermissionRequester implements ToggleListener2 {
    public final ChannelHolder host;

    public PermissionRequester(ChannelHolder host) {
        this.host = host;
    }

    @Override
    public void onToggled(boolean needPostAuthorization) {
        ChannelHolder host = this.host;
        if (!((QuickSettingsController) host.store == null || !needPostAuthorization || !host.isShowing())) {
            this.host.applySetting(8, true);
        }
    }

    public void requestPermission(int toggleId, boolean needPostAuthorization) {
        ChannelHolder sliderHost;
        StringBuilder stringBuilder;
        StringBuilder stringBuilder2;
        // Settings are applied only while the host is showing and has a controller.
        if ((QuickSettingsController) this.host.store != null && this.host.isShowing()) {
            // Toggle 2 goes straight through once Settings.System.canWrite reports that the app
            // may already write system settings.
            if (toggleId != 2 || Settings.System.canWrite(this.host.activity)) {
                if (toggleId == 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Activity activity = this.host.activity;
                    String[] strArr = new String[]{"android.permission.ACTIVITY_RECOGNITION"};
                    // The permission flow starts only when the permission is missing. If the flow
                    // has no activity, the request is dropped without applying the setting.
                    if (!CookPagePermissions2.hasAllPermissions(activity, strArr)) {
                        sliderHost = this.host;
                        ConditionCheck hostCallback = new ConditionCheck(sliderHost, 25);
                        PermissionRequester permissionRequester = new PermissionRequester(sliderHost);
                        MainThreadNotificationRemover permissionFlow = (MainThreadNotificationRemover) sliderHost.secondary;
                        if ((Activity) permissionFlow.primary != null) {
                            String[] permissions = strArr.clone();
                            PermissionResultHandler resultHandler = new PermissionResultHandler(permissionFlow, hostCallback, permissionRequester, permissions, true);
                            ((CookPagePermissions2) permissionFlow.secondary).request(permissions, resultHandler);
                            return;
                        }
                        return;
                    }
                }
                this.host.applySetting(toggleId, needPostAuthorization);
                return;
            } else if ((Boolean) this.host.resourceCache == null) {
                sliderHost = this.host;
                sliderHost.resourceCache = Boolean.valueOf(needPostAuthorization);
                try {
                    sliderHost.activity.startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + this.host.activity.getPackageName())));
                    return;
                } catch (ActivityNotFoundException e) {
                    sliderHost = this.host;
                    sliderHost.resourceCache = null;
                    stringBuilder = new StringBuilder();
                    stringBuilder2 = stringBuilder;
                    stringBuilder.append("");
                    stringBuilder2.append("系统未提供写入设置权限页面");
                    Toast.makeText(sliderHost.activity, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                return;
            }
        } else if ((QuickSettingsController) this.host.store != null) {
            ((QuickSettingsController) this.host.store).bindState((PanelFlags) this.host.prefs);
            return;
        } else {
            return;
        }
    }
}
