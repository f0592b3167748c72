package app.notch;

import android.os.Build;

/** Whether this device can show the flashy border: it needs the accessibility overlay of Android 8 and later. */
public final class BorderSupport {
    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    private BorderSupport() {
    }
}
