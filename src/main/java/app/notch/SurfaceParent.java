/*
 * Shares one AccessibilityWindowWatcher per accessibility service, kept in a static identity map,
 * among any number of leases. attach registers a lease and creates the primary WindowScan when
 * none exists; reparentTo moves a given SurfaceControl under that window's root surface; close on
 * the last lease removes every scan and unregisters the service. Each throws unless called on the
 * main thread, so the map and listener lists are only touched from that one thread.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Looper;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Consumer;

/** Lease on a shared accessibility window used as a surface parent; the shared window is removed when the last lease closes. */
public final class SurfaceParent implements AutoCloseable {
    public final AccessibilityWindowWatcher registry;
    public final Runnable onRelease;
    public final Consumer surfaceCallback;
    public boolean released;
    public SurfaceControl surface;

    public static SurfaceParent attach(
        AccessibilityService owner, Runnable onRelease, Consumer surfaceCallback
    ) {
        checkMainThread();
        AccessibilityWindowWatcher existing = parents.get(owner);
        if (existing == null) parents.put(owner, existing = new AccessibilityWindowWatcher(owner));
        SurfaceParent value = new SurfaceParent(existing, onRelease, surfaceCallback);
        existing.listeners.add(value);
        // If creating the window scan throws, the new lease is unregistered, and the watcher
        // dropped when no leases remain, before rethrowing.
        try { if (existing.primaryView == null) existing.primaryView = new WindowScan(
            existing.service,
            new ScanCallback(existing, 0)
        ); }
        catch (RuntimeException t) {
            existing.listeners.remove(value);
            if (existing.listeners.isEmpty()) parents.remove(owner);
            throw t;
        }
        return value;
    }

    public SurfaceParent(AccessibilityWindowWatcher registry, Runnable onRelease, Consumer callback) {
        this.registry = registry;
        this.onRelease = onRelease;
        this.surfaceCallback = callback;
    }

    public void reparentTo(SurfaceControl surface) {
        checkMainThread();
        // Needs an open lease and an enabled watcher; the transaction comes from the primary
        // view's root surface control and is closed by try-with-resources after apply.
        if (released || !registry.enabled) throw new IllegalStateException("Window parent not ready");
        View root = registry.primaryView;
        root.getClass();
        AttachedSurfaceControl attached = root.getRootSurfaceControl();
        try (SurfaceControl.Transaction transaction = attached == null ? null : attached.buildReparentTransaction(surface)) {
            if (transaction == null) throw new IllegalStateException("Window parent has no root surface");
            transaction.apply();
            this.surface = surface;
        }
    }

    @Override
    public void close() {
        checkMainThread();
        if (released) return;
        // A lease count of one means this is the last lease, so the shared window scans are
        // removed.
        if (registry.listeners.size() == 1) {
            RuntimeException failure = null;
            List<WindowScan> values = new ArrayList<>(registry.pendingItems);
            if (registry.secondaryView != null) values.add(registry.secondaryView);
            if (registry.primaryView != null) values.add(registry.primaryView);
            // Every scan is tried even if one throws; the first failure is rethrown with later
            // ones suppressed, and then this lease stays registered and unreleased, so close can
            // be called again.
            for (WindowScan value : values) {
                try {
                    WindowScan view = value;
                    view.remove();
                    registry.pendingItems.remove(view);
                    if (registry.secondaryView == view) registry.secondaryView = null;
                    if (registry.primaryView == view) registry.primaryView = null;
                }
                catch (RuntimeException t) {
                    if (failure == null) failure = t;
                    else failure.addSuppressed(t);
                }
            }
            if (failure != null) throw failure;
            parents.remove(registry.service);
        }
        registry.listeners.remove(this);
        surface = null;
        released = true;
    }

    /**
     * Keyed by identity, so each service instance gets its own watcher.
     */
    public static final IdentityHashMap<AccessibilityService, AccessibilityWindowWatcher> parents = new IdentityHashMap<>();
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Window surface parent requires Main");
        }
    }
}
