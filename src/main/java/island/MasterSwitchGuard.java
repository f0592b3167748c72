package island;

import android.accessibilityservice.AccessibilityService;

import app.notch.IslandSuppressor;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.siri.CookSiriAiController;

/**
 * Keeps the island's own content hidden while the Siri AI overlay is up. The guard is bound to
 * the service that shows the overlay; until the island root of that service is known, a show
 * only marks the suppression pending, and binding applies it. Fields are guarded by lock.
 */
public final class MasterSwitchGuard {
    public static final Object lock = new Object();
    public static AccessibilityService service;
    /** The island root of service has been resolved, so suppression can be applied at once. */
    public static boolean applied;
    /** A show came before the island root was known. */
    public static boolean pendingApply;

    private MasterSwitchGuard() {
    }

    /** Only a service with a bound island window needs the guard. */
    public static boolean needsGuard(AccessibilityService candidate) {
        return candidate != null && MyAccesibilityService.getWindowOwner() != null;
    }

    /**
     * Binds the guard to candidate (call under lock) and applies a pending suppression once the
     * island root is known. True while the overlay is shown, when the island must stay hidden.
     */
    public static boolean shouldDefer(AccessibilityService candidate) {
        if (service != candidate) {
            service = candidate;
            applied = false;
        }
        if (!applied && MyAccesibilityService.getWindowOwner() != null) {
            IslandSuppressor.resolveIslandRoot(candidate);
            applied = IslandSuppressor.islandRoot != null;
        }
        if (applied && pendingApply && CookSiriAiController.overlayShown) {
            applyNow();
        }
        return CookSiriAiController.overlayShown;
    }

    /** Hides the island content now (call under lock). */
    public static void applyNow() {
        pendingApply = false;
        AccessibilityService current = service;
        if (current != null) {
            IslandSuppressor.suppressDefault(current);
        }
    }

    /** Drops the binding and any pending suppression; the caller restores the island. */
    public static void release() {
        synchronized (lock) {
            pendingApply = false;
            applied = false;
            service = null;
        }
    }
}
