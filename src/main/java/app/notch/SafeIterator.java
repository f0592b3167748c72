package app.notch;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks a SafeIterableMap from start to end: kind 0 follows next links, any other kind previous
 * links. The map reports removed entries through visit, so iteration survives removal.
 */
public final class SafeIterator<K, V> extends NodeVisitorBase<K, V> implements Iterator<Map.Entry<K, V>> {
    public RegistryEntry2<K, V> nextEntry;
    public RegistryEntry2<K, V> expectedEnd;
    public final int kind;

    public SafeIterator(RegistryEntry2<K, V> start, RegistryEntry2<K, V> expectedEnd, int kind) {
        this.nextEntry = start;
        this.expectedEnd = expectedEnd;
        this.kind = kind;
    }

    public RegistryEntry2<K, V> forward(RegistryEntry2<K, V> entry) {
        return kind == 0 ? entry.next : entry.previous;
    }

    public RegistryEntry2<K, V> backward(RegistryEntry2<K, V> entry) {
        return kind == 0 ? entry.previous : entry.next;
    }

    /** The entry after nextEntry, or null once the end seen at creation has been reached. */
    public RegistryEntry2<K, V> following() {
        if (nextEntry == expectedEnd || expectedEnd == null) {
            return null;
        }
        return forward(nextEntry);
    }

    @Override
    public void visit(RegistryEntry2<K, V> entry) {
        if (expectedEnd == entry && entry == nextEntry) {
            nextEntry = null;
            expectedEnd = null;
        }
        if (expectedEnd == entry) {
            expectedEnd = backward(expectedEnd);
        }
        if (nextEntry == entry) {
            nextEntry = following();
        }
    }

    @Override
    public boolean hasNext() {
        return nextEntry != null;
    }

    @Override
    public Map.Entry<K, V> next() {
        RegistryEntry2<K, V> result = nextEntry;
        nextEntry = following();
        return result;
    }
}
