/*
 * Supplies the popup and the start and stop hooks that the ForwardingListener superclass calls,
 * for one of two hosts chosen by constructor: an action item view (kind 0) or the overflow button
 * (kind 1). Both popup lookups go through the host's presenter, reading its action-button or
 * overflow popup helper, and return null when any link in that chain is missing.
 */
package app.notch;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.ShowableListMenu;

public final class ActionItemForwarder extends ForwardingListener {
    /**
     * Only 0 or 1 is ever set; getPopup and onForwardingStarted treat any non-zero kind as the
     * overflow case.
     */
    public final int kind;
    public final View view2;

    public ActionItemForwarder(ActionMenuItemView view) {
        super(view);
        this.kind = 0;
        this.view2 = view;
    }

    /**
     * hostView is what the superclass receives, while host is the button whose presenter the
     * overflow branches read.
     */
    public ActionItemForwarder(OverflowMenuButton host, OverflowMenuButton hostView) {
        super(hostView);
        this.kind = 1;
        this.view2 = host;
    }

    @Override
    public final ShowableListMenu getPopup() {
        switch (this.kind) {
            case 0:
                PopupCallback popupCallback = ((ActionMenuItemView) this.view2).mPopupCallback;
                if (popupCallback != null) {
                    MenuPopupHelper popupHelper = ((ActionMenuPopupCallback) popupCallback).presenter.mActionButtonPopup;
                    if (popupHelper != null) {
                        return popupHelper.getPopup();
                    }
                    return null;
                }
                return null;
            default:
                MenuPopupHelper popupHelper2 = ((OverflowMenuButton) this.view2).presenter.mOverflowPopup;
                if (popupHelper2 == null) {
                    return null;
                }
                return popupHelper2.getPopup();
        }
    }

    @Override
    public final boolean onForwardingStarted() {
        switch (this.kind) {
            case 0:
                ActionMenuItemView itemView = (ActionMenuItemView) this.view2;
                ItemInvoker itemInvoker = itemView.mItemInvoker;
                // Forwarding starts only if invoking the item succeeded and the action-button
                // popup is then showing; a missing invoker counts as failure.
                if (itemInvoker != null && itemInvoker.invokeItem(itemView.mItemData)) {
                    ShowableListMenu popup = getPopup();
                    if (popup != null && popup.isShowing()) {
                        return true;
                    }
                    return false;
                }
                return false;
            default:
                ((OverflowMenuButton) this.view2).presenter.showOverflowMenu();
                return true;
        }
    }

    @Override
    public boolean onForwardingStopped() {
        switch (this.kind) {
            case 1:
                ActionMenuPresenter presenter = ((OverflowMenuButton) this.view2).presenter;
                // While an open runnable is still posted, nothing is hidden and false is returned.
                if (presenter.mPostedOpenRunnable != null) {
                    return false;
                }
                presenter.hideOverflowMenu();
                return true;
            default:
                return super.onForwardingStopped();
        }
    }
}
