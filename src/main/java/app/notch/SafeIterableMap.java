/*
 * Keeps entries in a doubly linked chain from head to tail and finds keys by a linear walk using
 * equals. Every iterator handed out is recorded in a WeakHashMap. removeNode passes the removed
 * entry to each recorded iterator before unlinking it, so iterators can step past it. An iterator
 * drops out of that map once it is no longer reachable. equals, hashCode and toString walk the map
 * through iterator(), so each of those calls registers one more iterator.
 */
package app.notch;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A linked map whose live iterators are notified when an entry is removed.
 * @param <K> The key type.
 * @param <V> The value type.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    public RegistryEntry2<K, V> head;
    public RegistryEntry2<K, V> tail;
    public final WeakHashMap<NodeVisitorBase<K, V>, Boolean> iterators = new WeakHashMap<>();
    public int size = 0;

    /**
     * Linear scan from head, O(n) per lookup; returns null when the key is absent.
     */
    public RegistryEntry2<K, V> findNode(K k) {
        RegistryEntry2<K, V> entry = head;
        while (entry != null && !entry.key.equals(k)) {
            entry = entry.next;
        }
        return entry;
    }

    /**
     * Returns the removed value, or null when the key is absent, so a stored null value looks the
     * same as a missing key.
     */
    public V removeNode(K k) {
        RegistryEntry2<K, V> entry = findNode(k);
        if (entry == null) {
            return null;
        }
        size--;
        // Iterators are told before any links change, while entry.next and entry.previous still
        // point at its neighbours.
        if (!iterators.isEmpty()) {
            for (NodeVisitorBase<K, V> it : iterators.keySet()) {
                it.visit(entry);
            }
        }

        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            head = entry.next;
        }

        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            tail = entry.previous;
        }

        // Links are cleared after unlinking, so the detached entry no longer references the chain.
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<K, V> map = (SafeIterableMap<K, V>) other;
        // Sizes are compared first, so maps of different size fail without walking either.
        if (size != map.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Map.Entry<K, V> next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        // True only when both walks end together after every pair matched, meaning the same
        // entries in the same order.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final int hashCode() {
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            // Summing entry hashes makes the result independent of order; an empty map hashes to
            // 0.
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        SafeIterator<K, V> iterator = new SafeIterator<>(head, tail, 0);
        // The stored value is never read. Only the weak key matters, so the iterator is tracked
        // only while something still references it.
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
