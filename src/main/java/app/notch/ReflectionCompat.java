package app.notch;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Cached reflection state and an API 27 check.
 */
public abstract class ReflectionCompat {

    /**
     * Computed once at class load; SDK_INT does not change at runtime.
     */
    public static final boolean supportsApi27 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    public static Method cachedMethod;
    public static boolean initAttempted;
}
