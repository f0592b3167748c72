package app.notch;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * ActivityThread.performStopActivity, with a reason string (API 24+) or without one; either may
 * be null when the framework lacks it.
 */
public final class RecreateHelper {
    public static final Method performStopActivity3Params =
            findStopMethod(IBinder.class, boolean.class, String.class);
    public static final Method performStopActivity2Params = findStopMethod(IBinder.class, boolean.class);

    private RecreateHelper() {
    }

    public static Method findStopMethod(Class<?>... parameterTypes) {
        Class<?> activityThreadClass = RecreateReflection.activityThreadClass;
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method = activityThreadClass.getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
