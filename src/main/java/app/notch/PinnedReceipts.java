/*
 * Tracks pinned receipts per root layout in a weak map, so an entry can go once its layout is no
 * longer strongly reachable. pin requires the main thread and a layout with a current render
 * state, and refuses a second receipt for the same layout. It then registers the receipt,
 * invalidates the layout and posts the receipt's retirement task. pruneAll retires receipts that
 * report they are not attached. updatePinnedPosition changes only a matching receipt.
 */
package app.notch;

import android.os.Looper;
import android.view.View;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public abstract class PinnedReceipts {
    public static final WeakHashMap pinnedByLayout = new WeakHashMap<>();

    public static PinnedReceipt pin(
            CookOrientationRootLayout layout,
            BooleanSupplier isRemotePlaying,
            Runnable onRelease,
            Runnable invalidateCallback) {
        checkMainThread();
        if (!isPinnable(layout)) {
            throw new IllegalStateException("Pinned visible producer is not current");
        }
        if (pinnedByLayout.containsKey(layout)) {
            throw new IllegalStateException("Pinned content receipt already owned");
        }
        PinnedReceipt receipt = new PinnedReceipt(layout, isRemotePlaying, onRelease, invalidateCallback);
        pinnedByLayout.put(layout, receipt);
        try {
            layout.invalidate();
            layout.postOnAnimation(receipt.retirementTask);
        } catch (RuntimeException error) {
            receipt.cancel();
            throw error;
        }
        return receipt;
    }

    public static void updatePinnedPosition(CookOrientationRootLayout layout, PinnedSurface rootRecord, int layoutPosition) {
        PinnedReceipt receipt = (PinnedReceipt) pinnedByLayout.get(layout);
        // Only a receipt pinned to this same surface object and in state 3 takes the new stage;
        // every other call does nothing.
        if (receipt == null || receipt.rootRecord != rootRecord || receipt.state != 3) {
            return;
        }
        receipt.stage = layoutPosition;
    }

    /** Retires every receipt whose root no longer renders the surface it was pinned to. */
    public static void pruneAll() {
        checkMainThread();
        // The loop runs over a copy of the values, so retiring a receipt cannot disturb the
        // iteration even if retire changes the map.
        for (Object value : new ArrayList<>(pinnedByLayout.values())) {
            PinnedReceipt receipt = (PinnedReceipt) value;
            if (!receipt.isAttached()) {
                receipt.retire();
            }
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Pinned receipt requires Main");
        }
    }

    public static boolean isPinnable(View layout) {
        return layout instanceof CookOrientationRootLayout
                && ((CookOrientationRootLayout) layout).currentRenderState() != null;
    }
}
