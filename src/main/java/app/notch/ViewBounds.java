/*
 * Mutable left and top position, either given directly or copied from a view holder's item view.
 */
package app.notch;

import android.view.View;

public final class ViewBounds {
    public int left;
    public int top;

    /**
     * Unlike the two-argument constructor, this one accepts negative values; the flag is ignored.
     */
    public ViewBounds(int payload, int packet, boolean flag) {
        left = payload;
        top = packet;
    }

    public ViewBounds(int payload, int packet) {
        // Negative coordinates are rejected, so (0, 0) is allowed but (-1, 0) throws.
        if (payload < 0 || packet < 0) {
            throw new IllegalArgumentException("resource");
        }
        left = payload;
        top = packet;
    }

    public ViewBounds() {
    }

    public void captureFrom(ViewHolderBase holderBase) {
        View view = holderBase.itemView;
        left = view.getLeft();
        top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
