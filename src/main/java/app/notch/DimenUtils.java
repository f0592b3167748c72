package app.notch;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen dimensions taken from an activity's window, kept for code that has no window at hand. */
public final class DimenUtils {
    public static volatile int screenWidth;
    public static volatile int screenHeight;
    public static volatile float density;

    private DimenUtils() {
    }

    /** Records the activity window's size and density (before the splash hands over to the next screen). */
    public static void prepareWindow(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
