/*
 * Adapts a MenuItem expand listener so each collapse or expand event reaches the delegate with the
 * item first passed through the holder's wrapMenuItem, and the delegate's answer is returned
 * unchanged.
 */
package app.notch;

import android.view.MenuItem;

public final class MenuActionExpandWrapper implements MenuItem.OnActionExpandListener {
    public final MenuItem.OnActionExpandListener delegate;
    public final MenuItemWrapper menuHolder;

    public MenuActionExpandWrapper(MenuItemWrapper menuItemWrapper, MenuItem.OnActionExpandListener onActionExpandListener) {
        this.menuHolder = menuItemWrapper;
        this.delegate = onActionExpandListener;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return this.delegate.onMenuItemActionCollapse(this.menuHolder.wrapMenuItem(menuItem));
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        return this.delegate.onMenuItemActionExpand(this.menuHolder.wrapMenuItem(menuItem));
    }
}
