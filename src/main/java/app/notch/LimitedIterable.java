package app.notch;

import java.util.Iterator;

/**
 * Wraps a source sequence with a count. A negative count fails at construction.
 */
public final class LimitedIterable implements ItemSequence {

    public final ItemSequence source;

    public final int count;

    public LimitedIterable(ItemSequence source, int count) {
        this.source = source;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + ".").toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new MultiIterator(this);
    }
}
