package app.notch;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Told when a presenter's menu closes and when a sub-menu opens.
 */
public interface MenuCallback {
    void propagateVisibility(MenuBuilder menu, boolean allMenusAreClosing);

    /** True when the callback handled the opening of the sub-menu. */
    boolean dispatchTransition(MenuBuilder subMenu);
}
