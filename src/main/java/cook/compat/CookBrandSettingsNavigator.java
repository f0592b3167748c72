/*
 * Opens a system settings screen for this app, trying more and more general targets until one
 * starts. safeStart picks the first attempt from CookDeviceProfile. On the XIAOMI group it starts
 * the caller's intent as given. On other allowed groups it tries fixed vendor activities through
 * tryBrandSpecific and tryComponent, and the caller's intent only decides which vendor screen is
 * tried. If that fails it falls back to the standard battery-optimization list (battery requests
 * only), then this app's details page, then top-level settings, with every launch going through
 * tryStart.
 */
package cook.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

public final class CookBrandSettingsNavigator {
    private static final String TAG = "CookCompat";

    private CookBrandSettingsNavigator() {
    }

    /**
     * Classifies a request as battery-related by a case-insensitive substring match on power or
     * battery. An explicit component wins over the action, and its short flattened form is what
     * gets checked. A null intent, or one with neither action nor component, is not a battery
     * request.
     */
    private static boolean isBatteryIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        if (component != null) action = component.flattenToShortString();
        if (action == null) return false;
        String lower = action.toLowerCase(Locale.US);
        return lower.contains("power") || lower.contains("battery");
    }

    public static boolean safeStart(Context context, Intent intent) {
        // A null context gives false at once, since every later step needs it to start activities.
        if (context == null) return false;
        // The XIAOMI group gets the caller's intent as is; only if that start fails does it drop
        // to the generic fallbacks below.
        if (CookDeviceProfile.isXiaomiFamily()) {
            if (tryStart(context, intent)) return true;
        } else if (CookDeviceProfile.isGenericMainlandBrand()) {
            // Other allowed groups never start the caller's intent; it only selects the battery or
            // startup screen of the vendor. Devices in neither group, including unsupported ones,
            // go straight to the fallbacks.
            if (tryBrandSpecific(context, isBatteryIntent(intent))) return true;
        }
        // A battery request first falls back to the standard ignore-battery-optimization list; a
        // non-battery request skips this step.
        if (isBatteryIntent(intent) && tryStart(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) {
            Log.i(TAG, "opened standard battery optimization settings "
                    + CookDeviceProfile.diagnosticCode());
            return true;
        }
        // Next comes this app's own details page, addressed by a package: URI built from the
        // context's package name.
        if (tryStart(context, new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())))) {
            Log.i(TAG, "brand settings unavailable; opened app details "
                    + CookDeviceProfile.diagnosticCode());
            return true;
        }
        // The last resort is top-level settings, and its result is returned as is, so false means
        // nothing could be opened.
        boolean finalFallback = tryStart(context, new Intent(Settings.ACTION_SETTINGS));
        Log.i(TAG, "brand settings final fallback=" + finalFallback + " "
                + CookDeviceProfile.diagnosticCode());
        return finalFallback;
    }

    /**
     * Tries up to two hardcoded vendor activities for the group, either the battery screen or the
     * startup-management screen. It returns at the first one that starts. For example, a battery
     * request on BRAND_OPPO tries the com.oplus.battery activity and then the
     * com.coloros.oppoguardelf one. Groups without an entry here, such as BRAND_MEIZU or
     * BRAND_ZTE, return false so safeStart uses its fallbacks.
     */
    private static boolean tryBrandSpecific(Context context, boolean battery) {
        switch (CookDeviceProfile.brandGroup()) {
            case CookDeviceProfile.BRAND_VIVO:
                if (battery) {
                    if (tryComponent(context, "com.iqoo.powersaving",
                            "com.iqoo.powersaving.PowerSavingManagerActivity")) return true;
                    return tryComponent(context, "com.vivo.abe",
                            "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
                }
                if (tryComponent(context, "com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")) return true;
                return tryComponent(context, "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            case CookDeviceProfile.BRAND_OPPO:
                if (battery) {
                    if (tryComponent(context, "com.oplus.battery",
                            "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity")) return true;
                    return tryComponent(context, "com.coloros.oppoguardelf",
                            "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                }
                if (tryComponent(context, "com.oplus.safecenter",
                        "com.oplus.safecenter.permission.startup.StartupAppListActivity")) return true;
                return tryComponent(context, "com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            case CookDeviceProfile.BRAND_HUAWEI:
                return tryComponent(context, "com.huawei.systemmanager", battery
                        ? "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"
                        : "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            case CookDeviceProfile.BRAND_HONOR:
                return tryComponent(context, "com.hihonor.systemmanager", battery
                        ? "com.hihonor.systemmanager.power.ui.HwPowerManagerActivity"
                        : "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            default:
                return false;
        }
    }

    /**
     * Builds an explicit intent and puts this app's package name under three extra keys, all with
     * the same value. Only a successful start is logged; failures stay silent.
     */
    private static boolean tryComponent(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        String selfPackage = context.getPackageName();
        intent.putExtra("packageName", selfPackage);
        intent.putExtra("extra_pkgname", selfPackage);
        intent.putExtra("pkg_name", selfPackage);
        boolean started = tryStart(context, intent);
        if (started) {
            Log.i(TAG, "opened vendor settings component=" + packageName + "/" + className);
        }
        return started;
    }

    /**
     * Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and the flag is added to
     * the caller's own intent object. Any Throwable, for example ActivityNotFoundException for a
     * missing vendor activity, becomes false, and that is what lets callers chain attempts.
     */
    private static boolean tryStart(Context context, Intent intent) {
        if (intent == null) return false;
        try {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
