package app.notch;

/** Pairs an item with its index. */
public final class IndexedItem {
    public final int index;
    public final ViewStateWrapper item;

    /**
     * The argument order is item then index, the reverse of the field order.
     */
    public IndexedItem(ViewStateWrapper item, int index) {
        this.index = index;
        this.item = item;
    }
}
