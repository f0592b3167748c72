/*
 * Cancelable receipt bound to one root layout and the render state that root held at construction.
 * isAttached holds only while the receipt is not cancelled, the root is attached and the root
 * still reports that same state object and epoch. isCurrent also needs the shared pinnedByLayout
 * map to point at this receipt. canCommit adds the armed flag, visibility, the ready sequence and
 * the ready check. cancel unregisters the receipt, and retire cancels and then runs the retirement
 * callback.
 */
package app.notch;

import android.util.Log;
import android.view.View;

import cook.display.CookOrientationRootLayout;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class PinnedReceipt implements Cancelable {
    public final CookOrientationRootLayout root;
    public final PinnedSurface rootRecord;
    public final int rootId;
    public final long minSequence;
    public final BooleanSupplier readyCheck;
    public final Runnable onStart;
    public final Runnable onRetire;
    /**
     * Delayed retirement callback; cancel removes it from the root view's queue so it cannot fire
     * later.
     */
    public final DelayedRunnable retirementTask = new DelayedRunnable(this, 8);
    public boolean armed;
    public boolean cancelled;
    /**
     * State codes: 3 at creation, 11 after cancel, 12 after retire.
     */
    public int state = 3;
    public long readyTime;
    public int stage = 13;

    public PinnedReceipt(CookOrientationRootLayout root, BooleanSupplier readyCheck,
                         Runnable onStart, Runnable onRetire) {
        this.root = root;
        rootRecord = root.currentRenderState();
        rootId = rootRecord.epoch;
        // Readiness must come from a later version: if the captured version is 5, readyTime must
        // reach 6.
        minSequence = rootRecord.version + 1L;
        this.readyCheck = readyCheck;
        this.onStart = Objects.requireNonNull(onStart);
        this.onRetire = onRetire;
    }

    public final boolean isCurrent() {
        return isAttached() && PinnedReceipts.pinnedByLayout.get(root) == this;
    }

    public final boolean isAttached() {
        if (cancelled || !root.isAttachedToWindow()) return false;
        PinnedSurface current = root.currentRenderState();
        return current == rootRecord && rootRecord.epoch == rootId;
    }

    public final boolean canCommit() {
        PinnedReceipts.checkMainThread();
        // Checked cheaply in order; the caller-supplied readyCheck runs only after every
        // structural condition passes.
        if (!armed || !isAttached()
                || rootRecord.control == null
                || !rootRecord.visible || !rootRecord.isLayoutVisible()) return false;
        if (readyTime < minSequence) return false;
        return readyCheck.getAsBoolean();
    }

    public final void retire() {
        // cancel runs first and sets state to 11, which is then overwritten with 12 to mark
        // retirement.
        cancel();
        state = 12;
        try {
            onRetire.run();
        } catch (RuntimeException error) {
            Log.w("CookPinnedReceipt", "Consumer retirement failed: "
                    + error.getClass().getSimpleName());
        }
    }

    @Override
    public final void cancel() {
        PinnedReceipts.checkMainThread();
        cancelled = true;
        state = 11;
        View rootView = root;
        rootView.removeCallbacks(retirementTask);
        // Removes the map entry only if it still points here, so a newer receipt pinned to the
        // same root stays registered.
        if (PinnedReceipts.pinnedByLayout.get(root) == this) {
            PinnedReceipts.pinnedByLayout.remove(root);
        }
    }
}
