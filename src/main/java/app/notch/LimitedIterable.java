/*
 * Kotlin Sequence that holds a source sequence and a count, and hands iteration to a MultiIterator
 * built over itself.
 */
package app.notch;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class LimitedIterable implements Sequence {

    public final Sequence source;

    public final int count;

    public LimitedIterable(Sequence source, int count) {
        this.source = source;
        this.count = count;
        // Negative values fail at construction; for example, -1 throws before any iteration.
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + ".").toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new MultiIterator(this);
    }
}
