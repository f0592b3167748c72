/*
 * Static Activity helpers: one reports a bubble launch, the other asks the application's
 * PackageManager, through reflection, whether a permission rationale should be shown.
 */
package app.notch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ActivityHelper {
    /**
     * Returns whether the Activity was launched because of a bubble.
     */
    public static boolean wasLaunchedFromBubble(Activity activity) {
        return activity.isLaunchedFromBubble();
    }

    @SuppressLint("BanUncheckedReflection")
    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        try {
            PackageManager packageManager = activity.getApplication().getPackageManager();
            // The method is looked up on every call. If it is missing or inaccessible, or the
            // invoked method throws, the Activity's own shouldShowRequestPermissionRationale
            // answers instead.
            Method method = PackageManager.class.getMethod("shouldShowRequestPermissionRationale",
                    String.class);
            return (boolean) method.invoke(packageManager, permission);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }
}
