package app.notch;

import android.accessibilityservice.AccessibilityService;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Starts window scans for the registered listeners while enabled. Main-thread only.
 */
public final class AccessibilityWindowWatcher {
    public final AccessibilityService service;
    public boolean running, restartPending, enabled;
    public WindowScan primaryView;
    public WindowScan secondaryView;
    public final ArrayList listeners = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();

    public AccessibilityWindowWatcher(AccessibilityService service) {
        this.service = service;
    }

    /**
     * Starts a scan when enabled and listeners exist; while a scan runs, a restart is
     * marked as pending instead.
     */
    public void refresh() {
        // Does nothing while disabled or with no listeners.
        if (!enabled || listeners.isEmpty()) return;
        // Only one scan runs at a time; a refresh during a scan is recorded for later.
        if (running) {
            restartPending = true;
            return;
        }
        running = true;
        try {
            IdentityHashMap dump = SurfaceParent.parents;
            var service = this.service;
            ScanCallback launcher = new ScanCallback(this, 1);
            secondaryView = new WindowScan(service, launcher);
        } catch (RuntimeException e) {
            running = false;
            throw e;
        }
    }
}
