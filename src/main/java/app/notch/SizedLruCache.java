/*
 * A size-bounded map built on an access-ordered LinkedHashMap. put2 adds each value's sizeOf
 * weight to currentSize, then trimToSize evicts least recently used entries until the total fits
 * maxSize. Each eviction, or each replacement by a different value, is reported through
 * entryRemoved. A second constructor instead fills entries with an array of five weather settings
 * read from a map, and sameAs and matchesKey compare instances of that array form.
 */
package app.notch;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SizedLruCache {
    public final Object entries;
    public final long maxSize;
    public long currentSize;

    public SizedLruCache(long maxSize) {
        this.maxSize = maxSize;
        // The access-order flag is true, so get moves an entry to the tail and the head is always
        // the least recently used.
        this.entries = new LinkedHashMap(100, 0.75f, true);
    }

    /**
     * Array form: entries holds the five looked-up values in a fixed order. Keys absent from the
     * map become null elements.
     */
    public SizedLruCache(long maxSize, Map map, long currentSize) {
        this.maxSize = maxSize;
        this.currentSize = currentSize;
        this.entries = new Object[]{
                map.get("key_weather_auto_detect"),
                map.get("weather_manual_location"),
                map.get("weather_manual_address"),
                map.get("weather_manual_latitude"),
                map.get("weather_manual_longitude")
        };
    }

    /**
     * Each value weighs 1 by default, so maxSize counts entries. A subclass can override this
     * weight.
     */
    public int sizeOf(Object value) {
        return 1;
    }

    public void entryRemoved(Object key, Object oldValue) {
    }

    public synchronized Object get2(Object key) {
        TaggedValue taggedValue;
        taggedValue = (TaggedValue) ((LinkedHashMap) this.entries).get(key);
        return taggedValue != null ? taggedValue.value : null;
    }

    public synchronized Object put2(Object key, Object value) {
        int sizeOf = sizeOf(value);
        // A value weighing maxSize or more is rejected without being stored. For example, with
        // maxSize 1 and weight 1, every put is refused.
        if (sizeOf >= this.maxSize) {
            entryRemoved(key, value);
            return null;
        }
        if (value != null) {
            this.currentSize += sizeOf;
        }
        TaggedValue taggedValue = value == null ? null : new TaggedValue(value, sizeOf);
        TaggedValue taggedValue2 = (TaggedValue) ((LinkedHashMap) this.entries).put(key, taggedValue);
        // The replaced entry's weight is subtracted. entryRemoved fires only if the old value is
        // not equal to the new one.
        if (taggedValue2 != null) {
            this.currentSize -= taggedValue2.tag;
            if (!taggedValue2.value.equals(value)) {
                entryRemoved(key, taggedValue2.value);
            }
        }
        trimToSize(this.maxSize);
        return taggedValue2 != null ? taggedValue2.value : null;
    }

    public boolean sameAs(SizedLruCache other) {
        return matchesKey(other) && this.currentSize == other.currentSize;
    }

    public boolean matchesKey(SizedLruCache other) {
        // Works only on the array form. It casts entries to Object[] and compares them element by
        // element.
        return this.maxSize == other.maxSize && Arrays.equals((Object[]) this.entries, (Object[]) other.entries);
    }

    public synchronized void trimToSize(long maxSize) {
        // Evicts from the iterator head, the least recently used entry. For example, with maxSize
        // 2, three weight-1 puts remove the first key.
        while (this.currentSize > maxSize) {
            Iterator<Map.Entry<Object, TaggedValue>> it = ((LinkedHashMap) this.entries).entrySet().iterator();
            Map.Entry<Object, TaggedValue> next = it.next();
            TaggedValue value = next.getValue();
            // An entry with a null value weighs 0.
            this.currentSize -= value == null ? 0 : value.tag;
            Object key = next.getKey();
            it.remove();
            entryRemoved(key, value == null ? null : value.value);
        }
    }
}
