package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Remembers the foreground application window (service, window id, package) for backdrop
 * captures, and holds the handler and executor they run on. Main thread only, except executor.
 */
public final class SceneTracker {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Screenshot results arrive here, off the main thread. */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    public static WeakReference<AccessibilityService> lastService = new WeakReference<>(null);
    public static int lastWindowId = -1;
    public static String foregroundPackage;

    private SceneTracker() {
    }

    /** Starts tracking for this service, so the first capture already knows the foreground app. */
    public static void warmUp(AccessibilityService service) {
        if (service != null && lastService.get() != service) {
            updateActiveWindow(service);
        }
    }

    /** Remembers the active application window of the default display, when there is one. */
    public static void updateActiveWindow(AccessibilityService service) {
        List<AccessibilityWindowInfo> windows;
        try {
            windows = service.getWindows();
        } catch (RuntimeException e) {
            return;
        }
        for (AccessibilityWindowInfo window : windows) {
            if (window == null || !window.isActive() || window.getDisplayId() != Display.DEFAULT_DISPLAY
                    || window.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) {
                continue;
            }
            AccessibilityNodeInfo root = window.getRoot();
            try {
                CharSequence pkg = root == null ? null : root.getPackageName();
                if (pkg != null && !PackageFilter.isExcludedPackage(pkg.toString())) {
                    lastService = new WeakReference<>(service);
                    foregroundPackage = pkg.toString();
                    lastWindowId = window.getId();
                }
            } finally {
                if (root != null) {
                    root.recycle();
                }
            }
            return;
        }
    }

    /**
     * This app's package when one of its own application windows is shown on the default display
     * (its screens sit behind the island too); otherwise null.
     */
    public static String getForegroundPackage(AccessibilityService service) {
        String own = service.getPackageName();
        List<AccessibilityWindowInfo> windows;
        try {
            windows = service.getWindows();
        } catch (RuntimeException e) {
            return null;
        }
        for (AccessibilityWindowInfo window : windows) {
            if (window == null || window.getDisplayId() != Display.DEFAULT_DISPLAY
                    || window.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) {
                continue;
            }
            AccessibilityNodeInfo root = window.getRoot();
            try {
                if (root != null && own.contentEquals(String.valueOf(root.getPackageName()))) {
                    return own;
                }
            } finally {
                if (root != null) {
                    root.recycle();
                }
            }
        }
        return null;
    }

    /** True for a package installed on the device as an application. */
    public static boolean isValidPackage(AccessibilityService service, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            service.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
