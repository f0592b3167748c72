package app.notch;

/**
 * A menu item row of NavigationMenuAdapter. needsEmptyIcon keeps the text aligned with rows that
 * have an icon.
 */
public final class MenuItemEntry implements Marker3 {
    public final MenuItem2 menuItem;
    public boolean needsEmptyIcon;

    public MenuItemEntry(MenuItem2 menuItem) {
        this.menuItem = menuItem;
    }
}
