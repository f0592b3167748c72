/*
 * Dismiss listener for a CallActionWindows options popup. It clears the owner's optionsPopup only
 * if that field still points to this popup, so a newer popup is kept. It then detaches itself from
 * the popup and clears the click listeners on the anchor.
 */
package app.notch;

import android.view.View;
import android.widget.PopupWindow;

import cook.feature.calls.ui.CallActionWindows;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final CallActionWindows owner;
    public final PopupWindow popup;
    public final View anchor;

    public PopupDismissListener(CallActionWindows owner, PopupWindow popup, View anchor) {
        this.owner = owner;
        this.popup = popup;
        this.anchor = anchor;
    }

    @Override
    public final void onDismiss() {
        CallActionWindows owner = this.owner;
        PopupWindow current = owner.optionsPopup;
        PopupWindow popup = this.popup;
        if (current == popup) {
            owner.optionsPopup = null;
        }
        popup.setOnDismissListener(null);
        CallActionWindows.clearClickListeners(this.anchor);
    }
}
