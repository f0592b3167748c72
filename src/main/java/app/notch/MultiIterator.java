/*
 * Provides one raw Iterator over four kinds of source, picked by kind: 0 is a ReadOnlyList, 1 an
 * object array, 2 an iterator that skips a leading count, and any other value a ViewGroup's
 * children. Each kind keeps its position in index. Only the ViewGroup kind supports remove, which
 * removes the child returned last.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class MultiIterator implements Iterator {
    public final int kind;
    public int index;
    public final Object source;

    /**
     * @param array 源数组
     */
    public MultiIterator(Object[] array) {
        kind = 1; //OBJ_ARRAY_ITERATOR
        Preconditions.checkParameterNonNull(array, "array");
        this.source = array;
    }


    /**
     * The skip count is stored in index and applied lazily on the first hasNext or next; with
     * count 2 over a, b, c, the first element returned is c.
     */
    public MultiIterator(LimitedIterable source) {
        kind = 2;
        Iterator iterator = source.source.iterator();
        this.source = iterator;
        index = source.count;
    }

    /**
     * Any kind is accepted, but the source must match the cast used in hasNext and next, or those
     * calls throw ClassCastException.
     */
    public MultiIterator(Object target, int type) {
        kind = type;
        this.source = target;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0 -> {
                return index < ((ReadOnlyList) source).getSize();
            }
            case 1 -> {
                return index < ((Object[]) source).length;
            }
            case 2 -> {
                Iterator iterator = (Iterator) source;
                while (true) {
                    int remaining = index;
                    // Consumes skipped elements one by one and stops early if the source runs out,
                    // so a count larger than the source leaves nothing to return.
                    if (remaining > 0 && iterator.hasNext()) {
                        iterator.next();
                        index--;
                    } else break;
                }
                return iterator.hasNext();
            }
            default -> {
                return index < ((ViewGroup) source).getChildCount();
            }
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0 -> {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    int index = this.index++;
                    return ((ReadOnlyList) source).get(index);
                }
            }
            case 1 -> {
                try {
                    // An index past the end is stepped back before the NoSuchElementException is
                    // thrown, so the position stays at the array length.
                    return ((Object[]) source)[index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            }
            case 2 -> {
                Iterator iterator = (Iterator) source;
                while (true) {
                    int remaining = index;
                    if (remaining > 0 && iterator.hasNext()) {
                        iterator.next();
                        index--;
                    } else break;
                }
                return iterator.next();
            }
            default -> {
                var target = (ViewGroup) source;
                int index = this.index++;
                View child = target.getChildAt(index);
                // getChildAt returns null past the last child, which surfaces here as
                // IndexOutOfBoundsException rather than NoSuchElementException.
                if (child == null) {
                    throw new IndexOutOfBoundsException();
                }
                return child;
            }
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0, 1, 2 -> {
                // ReadOnlyList
                // OBJ_ARRAY_ITERATOR
                // LimitedIterator
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            default -> {
                // VIEW_GROUP_ITERATOR
                var target = (ViewGroup) source;
                // Must follow a call to next. Stepping index back removes the child just returned
                // and keeps the following child at the same position: after next returned child 0,
                // index falls to 0, and the former child 1 is returned next.
                int index = --this.index;
                target.removeViewAt(index);
            }
        }
    }
}
