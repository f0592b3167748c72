/*
 * Static wrappers around platform calls that exist from API level 30 (Android 11), so callers need
 * a version check before using them.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class SystemBridge {
    public static List getProcessExitReasons(ActivityManager activityManager, String packageName) {
        // A pid of 0 asks for records from every process of the package. At most 10 of the most
        // recent records are returned.
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 10);
    }

    public static void useTransientBars(WindowInsetsController windowInsetsController) {
        // The value 2 is BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE: hidden system bars reappear for a
        // while after a swipe.
        windowInsetsController.setSystemBarsBehavior(2);
    }

    public static void clearFitInsets(WindowManager.LayoutParams layoutParams) {
        // An empty type mask: the window is not fitted to any system insets.
        layoutParams.setFitInsetsTypes(0);
    }

    public static void captureScreenshot(AccessibilityService myAccesibilityService, Executor executorService, AccessibilityService.TakeScreenshotCallback screenshotCallback) {
        // Display 0 is the default display. The callback is invoked on the given executor.
        myAccesibilityService.takeScreenshot(0, executorService, screenshotCallback);
    }
}
