/*
 * Computes once, at class load, whether the device runs API 28 or newer.
 */
package app.notch;

import android.os.Build;

public abstract class ApiLevel2 {
    public static final boolean isAtLeastApi28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
}
