/*
 * Gates weather location lookups: prepare checks the runtime permission, where either fine or
 * coarse access is enough, requests both under REQUEST_CODE when neither is held, then checks the
 * system location switch and opens its settings screen with a toast when it is off.
 * isLocationPermissionResult and isGranted read the permission result delivered under that code.
 * Toasts are the only user feedback, and platform failures are turned into a false return or
 * silence.
 */
package cook.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 天气定位流。
 *
 * 把“定位权限”和“系统定位开关”分开检查，并分别给出提示。
 */
public final class CookWeatherLocationFlow {

    /**
     * Identifies this flow's permission request when the result is delivered to the activity.
     */
    public static final int REQUEST_CODE = 1021;

    private CookWeatherLocationFlow() {
    }

    public static boolean hasPermission(Context ctx) {
        // Before API 23 permissions are granted at install time, so true is returned; a null
        // context also yields true here.
        if (ctx == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return false;
            }
            // From API 28 there is one system location switch; earlier versions count location as
            // on when either the GPS or the network provider is enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return manager.isLocationEnabled();
            }
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 天气页定位前的统一检查。
     * 返回 true 才继续真正定位。
     */
    public static boolean prepare(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!hasPermission(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    activity.requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, REQUEST_CODE);
                    // The grant outcome arrives later in the activity's permission callback, so
                    // this call still reports false.
                    return false;
                } catch (Throwable ignored) {
                    showPermissionDenied(activity);
                    return false;
                }
            }
            return false;
        }
        if (!isLocationEnabled(activity)) {
            showLocationDisabled(activity);
            return false;
        }
        return true;
    }

    public static boolean isLocationPermissionResult(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // Any single grant is enough, matching hasPermission where coarse access alone passes;
        // {DENIED, GRANTED} gives true.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void showPermissionDenied(Context ctx) {
        toast(ctx, "定位权限未开启，请在应用设置中允许定位后重试");
    }

    public static void showLocationDisabled(Activity activity) {
        if (activity == null) {
            return;
        }
        // The toast is shown before the settings screen opens; if the location settings screen
        // cannot be started, the app details page is tried next.
        toast(activity, "请先开启系统定位，然后重新检测当前位置");
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } catch (Throwable ignored) {
            try {
                Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                fallback.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(fallback);
            } catch (Throwable ignoredAgain) {
            }
        }
    }

    public static void showLocationFailed(Context ctx) {
        toast(ctx, "定位失败，请检查定位和网络后重试，也可以手动选择城市");
    }

    private static void toast(Context ctx, String msg) {
        if (ctx == null) {
            return;
        }
        try {
            // Failures are swallowed, for example when this is called on a thread without a
            // Looper.
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }
}
