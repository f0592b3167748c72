/*
 * Bundles an anchor view with its tag, listener and callback, plus mutable pressed, layout and
 * attachment flags.
 */
package app.notch;

import android.view.View;

public final class AnchorState {
    public final Runnable callback;
    /**
     * Built during field initialization, before the constructor assigns the other fields, and
     * handed this instance.
     */
    public final PendingViewTask pendingRunnable = new PendingViewTask(this, 1);
    public final View anchorView;
    public final Object tag;
    public final RefreshTask2 listener;
    public boolean isPressed;
    public boolean needsLayout;
    public boolean isAttached;

    public AnchorState(View anchorView, Object tag, RefreshTask2 listener, Runnable callback) {
        this.anchorView = anchorView;
        this.tag = tag;
        this.listener = listener;
        this.callback = callback;
    }
}
