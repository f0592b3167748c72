package app.notch;

import java.util.RandomAccess;

/**
 * Fixed-size list over the items array. RandomAccess marks get(int) as constant time. The offsets
 * array is stored but not read by this class.
 */
public final class FixedItemList extends BaseList implements RandomAccess {
    public final ListEntry[] items;
    public final int[] offsets;

    public FixedItemList(ListEntry[] items, int[] offsets) {
        this.items = items;
        this.offsets = offsets;
    }

    @Override
    public final int getSize() {
        return items.length;
    }

    @Override
    public final boolean contains(Object element) {
        // Anything that is not a ListEntry, including null, is never a member, so the lookup is
        // skipped before the cast.
        if (!(element instanceof ListEntry)) {
            return false;
        }
        return super.contains((ListEntry) element);
    }

    @Override
    public final Object get(int index) {
        // An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return items[index];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof ListEntry)) {
            return -1;
        }
        return super.indexOf((ListEntry) element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof ListEntry)) {
            return -1;
        }
        return super.lastIndexOf((ListEntry) element);
    }
}
