package app.notch;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Hears that a watcher's parent window has its surface. Kind 0: the first (primary) window, which
 * enables the watcher and lets every lease draw again. Kind 1: a replacement window from refresh(),
 * which takes over the leases' surfaces; the old window is retired once that transaction commits.
 */
public final class ScanCallback implements Consumer<WindowScan> {
    public final AccessibilityWindowWatcher watcher;
    public final int kind;

    public ScanCallback(AccessibilityWindowWatcher watcher, int kind) {
        this.watcher = watcher;
        this.kind = kind;
    }

    @Override
    public void accept(WindowScan window) {
        SurfaceParent.checkMainThread();
        AccessibilityWindowWatcher watcher = this.watcher;
        if (kind == 0) {
            if (watcher.primaryView != window) return;
            watcher.enabled = true;
            for (Object item : new ArrayList<>(watcher.listeners)) {
                SurfaceParent lease = (SurfaceParent) item;
                if (!lease.released) lease.onRelease.run();
            }
            return;
        }
        if (watcher.secondaryView != window) return;
        WindowScan retired = watcher.primaryView;
        watcher.primaryView = window;
        watcher.secondaryView = null;
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        AttachedSurfaceControl root = window.getRootSurfaceControl();
        for (Object item : new ArrayList<>(watcher.listeners)) {
            SurfaceParent lease = (SurfaceParent) item;
            if (lease.released || lease.surface == null) continue;
            try {
                SurfaceControl.Transaction reparent = root == null ? null : root.buildReparentTransaction(lease.surface);
                if (reparent == null) throw new IllegalStateException("Window parent has no root surface");
                transaction.merge(reparent);
            } catch (RuntimeException e) {
                lease.surfaceCallback.accept(e);
            }
        }
        if (retired == null) {
            transaction.apply();
            watcher.running = false;
            return;
        }
        watcher.pendingItems.add(retired);
        transaction.addTransactionCommittedListener(window.getContext().getMainExecutor(),
                new TransactionCommitListener(watcher, retired));
        transaction.apply();
    }
}
