/*
 * Wraps a list reference in a final field, storing it as given.
 */
package app.notch;

import java.util.List;

public final class ItemListHolder {
    public final List items;

    public ItemListHolder(List items) {
        this.items = items;
    }
}
