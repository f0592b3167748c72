package app.notch;

import android.view.View;
import android.widget.ListView;

/**
 * State of an auto-scroll of a ListView; ShowSuccessTask kind 3 runs its frames. view gets the
 * one cancel event and the frame callbacks, listView is scrolled.
 */
public final class FlingRunnable {
    public final View view;
    public final ListView listView;
    public final FlingScroller scroller = new FlingScroller();
    public boolean running;
    public boolean pendingStart;
    public boolean pendingCancel;

    public FlingRunnable(View view, ListView listView) {
        this.view = view;
        this.listView = listView;
    }

    /** True while the list can still scroll in the direction the scroller moves. */
    public final boolean shouldContinue() {
        float speed = this.scroller.scale;
        return speed != 0.0f && this.listView.canScrollList(speed > 0.0f ? 1 : -1);
    }
}
