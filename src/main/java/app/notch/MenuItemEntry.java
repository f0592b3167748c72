package app.notch;

import androidx.appcompat.view.menu.MenuItemImpl;


/**
 * A menu item row of NavigationMenuAdapter. needsEmptyIcon keeps the text aligned with rows that
 * have an icon.
 */
public final class MenuItemEntry implements Marker3 {
    public final MenuItemImpl menuItem;
    public boolean needsEmptyIcon;

    public MenuItemEntry(MenuItemImpl menuItem) {
        this.menuItem = menuItem;
    }
}
