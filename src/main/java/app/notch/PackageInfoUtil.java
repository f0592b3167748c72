/*
 * Looks up the PackageInfo of the calling context's own package with no extra flags, throwing
 * NameNotFoundException if it cannot be resolved; the PackageInfoFlags overload needs API level
 * 33.
 */
package app.notch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageInfoUtil {
    public static PackageInfo getAppPackageInfo(PackageManager packageManager, Context context) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
    }
}
