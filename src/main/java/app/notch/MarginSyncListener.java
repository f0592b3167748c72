/*
 * Keeps the margins of the owner's detailText in step with the geometry of its parent panel and an
 * anchor group. Whenever the listened view lays out, the margins are recomputed from the current
 * bounds and padding, and a task is posted only when they differ.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

public final class MarginSyncListener implements View.OnLayoutChangeListener {
    public final IslandMasterSwitch owner;
    public final ViewGroup anchor;

    public MarginSyncListener(IslandMasterSwitch owner, ViewGroup anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final IslandMasterSwitch am = this.owner;
        // Without both views there is nothing to align, and margins can only be set on
        // MarginLayoutParams.
        if (am.detailText == null || am.parentPanel == null) {
            return;
        }
        if (!(am.detailText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) am.detailText.getLayoutParams();
        int nl = am.parentPanel.getLeft() + anchor.getLeft();
        int nr = am.parentPanel.getPaddingRight() + anchor.getPaddingRight();
        int nb = (am.parentPanel.getPaddingBottom() * 2);
        // The top margin is never positive. For example, an anchor bottom of 300 and a panel
        // height of 400 give -100, while an anchor bottom of 500 gives 0.
        int nt = Math.min(anchor.getBottom() - am.parentPanel.getHeight(), 0);
        // Comparing first means a layout pass that yields the same margins posts nothing.
        if (lp.leftMargin != nl || lp.topMargin != nt || lp.rightMargin != nr || lp.bottomMargin != nb) {
            lp.setMargins(nl, nt, nr, nb);
            am.detailText.post(new TaskDispatcher(am, 1, lp));
        }
    }
}
