/*
 * Callback pair for a menu item, each given the menu and the item: one call on enter, one on exit.
 */
package app.notch;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;


public interface TransitionListener {

    void onEnter(MenuBuilder checker, MenuItemImpl item);

    void onExit(MenuBuilder checker, MenuItemImpl menuItem);
}
