/*
 * A fixed, random-access list backed by a ByteString array, with an int array of offsets stored
 * beside it; size and element lookup read the array directly.
 */
package app.notch;

import java.util.RandomAccess;

import okio.ByteString;

public final class FixedItemList extends BaseList implements RandomAccess {
    public final ByteString[] items;
    public final int[] offsets;

    public FixedItemList(ByteString[] items, int[] offsets) {
        this.items = items;
        this.offsets = offsets;
    }

    @Override
    public final int getSize() {
        return items.length;
    }

    @Override
    public final boolean contains(Object element) {
        // Anything that is not a ByteString, including null, is never a member, so the lookup is
        // skipped before the cast.
        if (!(element instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) element);
    }

    @Override
    public final Object get(int index) {
        // An index outside 0 to items.length - 1 throws ArrayIndexOutOfBoundsException from the
        // array access.
        return items[index];
    }

    @Override
    public final int indexOf(Object element) {
        // Same type guard as contains: null or any non-ByteString gives -1 before the cast.
        if (!(element instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) element);
    }
}
