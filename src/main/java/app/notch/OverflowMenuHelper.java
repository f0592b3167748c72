package app.notch;

import android.content.Context;
import android.view.View;

import com.telrevia.cook.R;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * One class for two popups. kind records which constructor ran and selects the dismiss behaviour.
 */
public final class OverflowMenuHelper extends PopupHelper {
    // 0: sub-menu popup, 1: overflow popup
    public final int kind;
    public final MenuPresenter owner;

    public OverflowMenuHelper(final MenuPresenter menuPresenter, final Context context, final MenuBuilder menuBuilder, final View view) {
        this.kind = 1;
        this.owner = menuPresenter;
        super(R.attr.actionOverflowMenuStyle, context, view, menuBuilder, true);
        // 8388613 is Gravity.END, so the overflow popup aligns to the anchor's end edge.
        this.dropDownGravity = 8388613;
        final MenuPresenterCallback callback = (MenuPresenterCallback) (this.presenterCallback = menuPresenter.popupPresenterCallback);
        final MenuPopup popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }

    public OverflowMenuHelper(final MenuPresenter menuPresenter, final Context context, final SubMenuBuilder subMenu, final View view) {
        this.kind = 0;
        this.owner = menuPresenter;
        super(R.attr.actionOverflowMenuStyle, context, view, subMenu, false);
        // Unless bit 0x20 is set on the sub-menu's item, anchor to the overflow button, or to the
        // menu view when there is no button.
        if ((subMenu.item.flags & 0x20) != 32) {
            final View overflowButton = menuPresenter.overflowButton;
            this.anchorView = overflowButton == null ? (View) menuPresenter.menuView : overflowButton;
        }
        final MenuPresenterCallback callback = (MenuPresenterCallback) (this.presenterCallback = menuPresenter.popupPresenterCallback);
        final MenuPopup popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }

    @Override
    public final void dismiss() {
        // Clears the presenter's reference to this popup before the base dismiss. A sub-menu popup
        // also resets openSubMenuId to 0. The overflow popup closes the whole menu first.
        switch (this.kind) {
            case 0: {
                final MenuPresenter menuPresenter = this.owner;
                menuPresenter.actionButtonPopup = null;
                menuPresenter.openSubMenuId = 0;
                super.dismiss();
                return;
            }
            default: {
                final MenuPresenter menuPresenter = this.owner;
                final MenuBuilder menu = menuPresenter.menu;
                if (menu != null) {
                    menu.close(true);
                }
                menuPresenter.overflowPopup = null;
                super.dismiss();
                return;
            }
        }
    }
}
