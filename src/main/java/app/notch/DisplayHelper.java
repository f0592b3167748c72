package app.notch;

import android.os.Build;

/** The platform level the window-bounds code branches on (current window metrics from API 30). */
public final class DisplayHelper {
    public static final int level = Build.VERSION.SDK_INT;

    private DisplayHelper() {
    }
}
