package app.notch;

import android.os.Build;

/**
 * The platform API level, read once when the class loads.
 */
public final class ApiLevel {
    public static final Integer version = Build.VERSION.SDK_INT;

    private ApiLevel() {}
}
