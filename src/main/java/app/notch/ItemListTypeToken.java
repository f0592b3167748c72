package app.notch;

import java.util.List;

/**
 * Subclassing records List<ContactInfo> as the generic superclass, so the element type is still
 * available at runtime.
 */
class ItemListTypeToken extends TypeToken<List<ContactInfo>> {
    public ItemListTypeToken() {
    }
}
