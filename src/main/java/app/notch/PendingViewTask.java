/*
 * Runnable for a popup anchor. Mode 0 runs only if the registry's pending entry for the anchor is
 * still this holder, and removes that entry so it fires once. It then runs the listener when
 * layout is needed and the anchor is attached, and the callback otherwise. Any other mode finishes
 * the holder with false.
 */
package app.notch;

import android.view.View;

public final class PendingViewTask implements Runnable {
    public final int mode;
    public final AnchorState holder;

    public PendingViewTask(AnchorState holder, int mode){
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AnchorState holder = this.holder;
                if (PopupRegistry.pending.get(holder.anchorView) != holder) return;
                View anchor = holder.anchorView;
                PopupRegistry.pending.remove(anchor);
                (holder.needsLayout && anchor.isAttachedToWindow() ? holder.listener : holder.callback).run();
                break;
            }
            default:
                PopupRegistry.finish(this.holder, false);
                break;
        }
    }
}
