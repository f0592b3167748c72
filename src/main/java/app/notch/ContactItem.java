package app.notch;

import android.graphics.drawable.Drawable;

/**
 * One tile of the quick controls preview: an app shortcut or a favourite contact, shown by its
 * name and icon.
 */
public final class ContactItem {
    public final String name;
    /** Null shows the placeholder icon. */
    public final Drawable icon;

    public ContactItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }
}
