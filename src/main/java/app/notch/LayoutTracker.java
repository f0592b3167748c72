package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * State of a single (non-cascading) menu popup: its list popup, the anchor it follows and the
 * layout listener that keeps it on that anchor.
 */
public final class LayoutTracker {
    public final DropdownPopup popup;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutHandler(this, 4);
    public View shownAnchorView;
    public ViewTreeObserver treeObserver;
    public boolean dismissed;

    public LayoutTracker(DropdownPopup popup) {
        this.popup = popup;
    }

    public final boolean isShowing() {
        return !dismissed && popup.isShowing();
    }

    public final void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }
}
