/*
 * Opens a device settings screen chosen by mode from the helper's activity. It tries
 * manufacturer-specific components first and falls back when a launch is refused or throws. Most
 * launch failures are caught locally, and several modes end in helper.openFallback() or the
 * general settings action when the preferred screen cannot be opened.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.telrevia.cook.R;

import java.util.Locale;

public final class SettingsLauncher implements Runnable {
    /**
     * Selects the target: 0 the permission and autostart screens, 1 a manufacturer-dependent guide
     * or autostart screen, 2 and the default power usage screens, 3 the fallback, 4 a power-saving
     * screen.
     */
    public final int mode;
    public final AutoDisappearPanel helper;

    public SettingsLauncher(AutoDisappearPanel helper, int mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public final void run() {
        String intentTarget;
        int mode = this.mode;

        switch (mode) {
            case 0: {
                AutoDisappearPanel helper = this.helper;
                Activity activity = helper.activity;
                try {
                    // The permission editor is opened first with the package name as an extra. Its
                    // result is ignored and any exception swallowed, so the autostart attempt
                    // always follows.
                    CompatHelper.openBatterySettings(activity, new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity").putExtra("extra_pkgname", activity.getPackageName()));
                } catch (Exception ignored) {
                }

                boolean success = false;
                try {
                    intentTarget = "com.miui.permcenter.autostart.AutoStartManagementActivity";
                    success = CompatHelper.openBatterySettings(activity, AutoDisappearPanel.componentIntent("com.miui.securitycenter", intentTarget));
                } catch (Exception ignored) {
                }

                // The fallback runs when the autostart launch returns false or throws, since
                // success stays false in both cases.
                if (!success) {
                    helper.openFallback();
                }
                break;
            }
            case 1: {
                AutoDisappearPanel helper = this.helper;
                // Lowercasing with Locale.ROOT keeps the substring match independent of the device
                // locale's case rules.
                if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("vivo")) {
                    // The first two manufacturer matches show a guide dialog with their own
                    // layout, and LauncherCallback handles the dialog's action, instead of
                    // launching a screen directly.
                    LauncherCallback callback = new LauncherCallback(helper);
                    DialogHolder dialogs = helper.dialogs;
                    // getClass() here only forces a NullPointerException if dialogs is null,
                    // before the dialog is shown.
                    dialogs.getClass();
                    /**
                     * 引导弹框，自定义
                     * 布局，监听
                     * */
                    dialogs.showGuideDialog(R.layout.dialog_background_battery_usage, 2, new DeferredAction(callback, 11));

                } else {
                    if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("oppo")) {
                        LauncherCallback callback = new LauncherCallback(helper);
                        DialogHolder dialogs = helper.dialogs;
                        dialogs.getClass();
                        /**
                         * 引导弹框，自定义
                         * 布局，监听
                         * */
                        dialogs.showGuideDialog(R.layout.dialog_openbatteryuse, 2, new DeferredAction(callback, 12));

                    }
                    else {
                        // The later matches launch an autostart manager component directly and use
                        // openFallback() if the launch fails.
                        if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("letv")) {
                            boolean success = false;
                            Activity activity = helper.activity;
                            try {
                                success = CompatHelper.openBatterySettings(activity, AutoDisappearPanel.componentIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                            } catch (Exception ignored) {
                            }
                            if (!success) {
                                helper.openFallback();
                            }

                        } else if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("honor") || Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("huawei")) {
                            boolean success = false;
                            Activity activity = helper.activity;
                            try {
                                success = CompatHelper.openBatterySettings(activity, AutoDisappearPanel.componentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                            } catch (Exception ignored) {
                            }
                            if (!success) {
                                helper.openFallback();
                            }

                        }
                    }
                }
                break;
            }
            case 2: {
                Activity activity = this.helper.activity;
                try {
                    intentTarget = "com.android.settings.Settings$PowerUsageSummaryActivity";
                    // The boolean result is ignored here; only an exception opens the general
                    // settings screen.
                    CompatHelper.openBatterySettings(activity, AutoDisappearPanel.componentIntent("com.android.settings", intentTarget));
                } catch (Exception ignored) {
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                }
                break;
            }
            case 3: {
                this.helper.openFallback();
                break;
            }
            case 4: {
                AutoDisappearPanel helper = this.helper;
                Activity activity = helper.activity;
                try {
                    // Errors are swallowed with no fallback, so nothing opens when this component
                    // cannot be launched.
                    intentTarget = "com.android.settings.batterysave.BatteryLab$TranOtherPowerSaveSettingsActivity";
                    activity.startActivity(AutoDisappearPanel.componentIntent("com.transsion.batterylab", intentTarget));
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                Activity activity = this.helper.activity;
                try {
                    // Three levels: a vendor power screen, then the stock power usage summary,
                    // then general settings, each tried only if the previous one throws.
                    CompatHelper.openBatterySettings(activity, AutoDisappearPanel.componentIntent("com.miui.securitycenter", "com.miui.powercenter.PowerMainActivity"));
                } catch (Exception e6) {
                    try {
                        intentTarget = "com.android.settings.Settings$PowerUsageSummaryActivity";
                        activity.startActivity(AutoDisappearPanel.componentIntent("com.android.settings", intentTarget).addFlags(268435456));
                    } catch (Exception e7) {
                        // If this last launch also throws, the exception leaves run().
                        activity.startActivity(new Intent("android.settings.SETTINGS").addFlags(268435456));
                    }
                }
                break;
            }
        }
    }
}
