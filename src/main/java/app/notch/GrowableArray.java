/*
 * An index-addressed slot store backed by an AtomicReferenceArray that grows when a write lands
 * past its end. Reads past the end return null instead of throwing.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int initialSize) {
        array = new AtomicReferenceArray<>(initialSize);
    }

    public final int size() {
        return array.length();
    }

    public final Object get(int index) {
        // The volatile field is read once, so the bounds check and the get use the same array even
        // if a put swaps it in between.
        final AtomicReferenceArray<Object> arr = array;
        return index < arr.length() ? arr.get(index) : null;
    }

    public final void put(int index, SlotEntry value) {
        AtomicReferenceArray<Object> currentArray = array;
        int oldLen = currentArray.length();
        if (index < oldLen) {
            currentArray.set(index, value);
        } else {
            // At least doubles: with length 4, put(9) makes length max(10, 8) = 10, and put(5)
            // makes max(6, 8) = 8.
            int newLen = Math.max(index + 1, oldLen * 2);
            AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newLen);
            for (int i = 0; i < oldLen; i++) {
                newArray.set(i, currentArray.get(i));
            }
            newArray.set(index, value);
            array = newArray;
        }
    }
}
