/*
 * A popup helper for a MenuPresenter that serves either the presenter's overflow menu or one of
 * its sub-menus, chosen by which constructor is used. Both kinds route presenter callbacks to the
 * presenter's popupPresenterCallback. On dismissal, each kind clears the presenter's field that
 * points at it, and the overflow kind also closes the whole menu.
 */
package app.notch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.telrevia.cook.R;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.SubMenuBuilder;

public final class OverflowMenuHelper extends MenuPopupHelper {
    // 0: sub-menu popup, 1: overflow popup
    public final int kind;
    public final MenuPresenter owner;

    /**
     * The true passed to super is MenuPopupHelper's overflow-only flag, so only the menu's
     * overflow items are listed.
     */
    public OverflowMenuHelper(final MenuPresenter menuPresenter, final Context context, final MenuBuilder menuBuilder, final View view) {
        super(context, menuBuilder, view, true, R.attr.actionOverflowMenuStyle);
        this.kind = 1;
        this.owner = menuPresenter;
        // The overflow popup aligns to the anchor's end edge.
        setGravity(Gravity.END);
        // Also handed to a popup that already exists.
        setPresenterCallback((androidx.appcompat.view.menu.MenuPresenter.Callback) menuPresenter.popupPresenterCallback);
    }

    public OverflowMenuHelper(final MenuPresenter menuPresenter, final Context context, final SubMenuBuilder subMenu, final View view) {
        // Passing false for overflow-only lets the sub-menu list all of its items.
        super(context, subMenu, view, false, R.attr.actionOverflowMenuStyle);
        this.kind = 0;
        this.owner = menuPresenter;
        // Unless the sub-menu's item is an action button (flag 0x20), anchor to the overflow
        // button, or to the menu view when there is no button.
        if (!((MenuItemImpl) subMenu.getItem()).isActionButton()) {
            final View overflowButton = menuPresenter.overflowButton;
            setAnchorView(overflowButton == null ? (View) menuPresenter.menuView : overflowButton);
        }
        setPresenterCallback((androidx.appcompat.view.menu.MenuPresenter.Callback) menuPresenter.popupPresenterCallback);
    }

    @Override
    public final void dismiss() {
        // The presenter's reference to this popup is cleared before super.dismiss runs, so the
        // presenter does not keep pointing at a closed popup.
        switch (this.kind) {
            case 0: {
                final MenuPresenter menuPresenter = this.owner;
                menuPresenter.actionButtonPopup = null;
                // Together with clearing actionButtonPopup, resets the presenter's record of which
                // sub-menu is open.
                menuPresenter.openSubMenuId = 0;
                super.dismiss();
                return;
            }
            default: {
                final MenuPresenter menuPresenter = this.owner;
                final MenuBuilder menu = menuPresenter.menu;
                if (menu != null) {
                    // close(true) closes all menus, parents included. It runs only when the
                    // presenter still holds a menu.
                    menu.close(true);
                }
                menuPresenter.overflowPopup = null;
                super.dismiss();
                return;
            }
        }
    }
}
