package app.notch;

import java.util.List;

/**
 * One key of a grouped linked map: the values put under the key, linked into a ring of entries.
 * A new entry links only to itself; the ring's head has a null key.
 */
public final class LinkedEntry {
    public final PoolableKey key;
    public List<Object> values;
    public LinkedEntry next;
    public LinkedEntry prev;

    public LinkedEntry(PoolableKey key) {
        this.key = key;
        this.prev = this;
        this.next = this;
    }
}
