/*
 * Mutable holder for one item's size, padding, three text fields and a list of entries. The
 * constructor sets padding to 0 and the texts to empty strings, and width and height default to 0.
 */
package app.notch;

import java.util.ArrayList;

public final class ItemState {
    public int height;
    /**
     * The reference is final, but the list itself can be filled and cleared. It is a raw
     * ArrayList, so entries are untyped.
     */
    public final ArrayList items;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public String subtitle;
    public String title;
    public String description;
    public int width;

    public ItemState() {
        this.paddingLeft = 0;
        this.paddingTop = 0;
        this.paddingRight = 0;
        this.paddingBottom = 0;
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.items = new ArrayList();
    }
}
