/*
 * Attaches and detaches five overlay views through a window manager, judging success by each
 * view's own attachment state rather than by whether the window manager call returned. addIfNeeded
 * and removeIfAttached can be called repeatedly without adding or removing twice, and both recheck
 * attachment after an exception. The ensure methods read the window manager and five view and
 * parameter pairs from the service companion, apply those helpers to each, then report whether
 * every view reached the wanted state. clearAllMainOverlayReferences only drops the service's
 * window owner and does not detach anything.
 */
package cook.lifecycle;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

public final class CookOverlayWindowLifecycle {
    private static final String TAG = "CookOverlayLifecycle";

    private CookOverlayWindowLifecycle() {
    }

    public static boolean isAttached(View view) {
        // Either a window token or a parent is enough, so a view that has been added but has no
        // token yet still counts as attached.
        return view != null && (view.getWindowToken() != null || view.getParent() != null);
    }

    public static boolean addIfNeeded(
            WindowManager windowManager,
            View view,
            ViewGroup.LayoutParams params
    ) {
        // Missing inputs report failure without throwing.
        if (windowManager == null || view == null || params == null) {
            return false;
        }
        // An attached view counts as success, so addView is not called twice for the same view.
        if (isAttached(view)) {
            return true;
        }
        try {
            windowManager.addView(view, params);
            return isAttached(view);
        } catch (RuntimeException first) {
            // The exception is swallowed and the view rechecked, so a view that ended up attached
            // despite the throw still reports success.
            Log.w(TAG, "addView failed; rechecking attachment", first);
            return isAttached(view);
        }
    }

    public static boolean removeIfAttached(
            WindowManager windowManager,
            View view
    ) {
        // A null or detached view is already in the wanted state, so this succeeds even without a
        // window manager.
        if (view == null || !isAttached(view)) {
            return true;
        }
        // An attached view cannot be removed without a window manager, so this reports failure.
        if (windowManager == null) {
            return false;
        }
        try {
            // removeViewImmediate detaches synchronously, so the check below reflects the removal
            // at once.
            windowManager.removeViewImmediate(view);
        } catch (RuntimeException first) {
            Log.w(TAG, "removeView failed; rechecking attachment", first);
            return !isAttached(view);
        }
        return !isAttached(view);
    }

    public static boolean ensureAllMainOverlaysAttached() {
        WindowManager windowManager = MyAccesibilityService.Companion.getWindowManager();
        MyAccesibilityService.ServiceCompanion companion =
                MyAccesibilityService.Companion;

        // Each result is ignored so one failing view does not stop the rest; the final readiness
        // check decides the return value.
        addIfNeeded(windowManager, companion.getFirstOverlayView(), companion.getFirstOverlayParams());
        addIfNeeded(windowManager, companion.getSecondOverlayView(), companion.getSecondOverlayParams());
        addIfNeeded(windowManager, companion.getThirdOverlayView(), companion.getThirdOverlayParams());
        addIfNeeded(windowManager, companion.getFourthOverlayView(), companion.getFourthOverlayParams());
        addIfNeeded(windowManager, companion.getFifthOverlayView(), companion.getFifthOverlayParams());

        return areAllMainOverlaysReady();

    }

    public static boolean ensureAllMainOverlaysDetached() {
        WindowManager windowManager = MyAccesibilityService.Companion.getWindowManager();
        MyAccesibilityService.ServiceCompanion companion =
                MyAccesibilityService.Companion;
        // Results are ignored here too; success is decided by rechecking all five views below.
        removeIfAttached(windowManager, companion.getFirstOverlayView());
        removeIfAttached(windowManager, companion.getSecondOverlayView());
        removeIfAttached(windowManager, companion.getThirdOverlayView());
        removeIfAttached(windowManager, companion.getFourthOverlayView());
        removeIfAttached(windowManager, companion.getFifthOverlayView());

        // Null views count as detached, so this is true when every view is null or off screen.
        return !isAttached(companion.getFirstOverlayView())
                && !isAttached(companion.getSecondOverlayView())
                && !isAttached(companion.getThirdOverlayView())
                && !isAttached(companion.getFourthOverlayView())
                && !isAttached(companion.getFifthOverlayView());
    }

    public static boolean areAllMainOverlaysReady() {
        MyAccesibilityService.ServiceCompanion companion =
                MyAccesibilityService.Companion;

        // A null window manager, or any null or detached view, makes this false.
        return companion.getWindowManager() != null
                && isAttached(companion.getFirstOverlayView())
                && isAttached(companion.getSecondOverlayView())
                && isAttached(companion.getThirdOverlayView())
                && isAttached(companion.getFourthOverlayView())
                && isAttached(companion.getFifthOverlayView());
    }
    public static void clearAllMainOverlayReferences() {
        // The five views, their parameters and the window manager are held by the service's
        // window owner, so dropping that one reference drops them all.
        MyAccesibilityService service = MyAccesibilityService.instance;
        // With no service instance this does nothing.
        if (service != null) {
            service.nativeWindows = null;
        }
    }
}
