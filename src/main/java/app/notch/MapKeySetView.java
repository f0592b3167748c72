/*
 * Presents the keys of an IndexedArrayMap as a live Set. Lookups, size, clearing and removals act
 * directly on the map, so a change made through either one shows in both. add and addAll throw
 * UnsupportedOperationException.
 */
package app.notch;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {

    public final IndexedArrayMap map;

    public MapKeySetView(IndexedArrayMap map) {
        this.map = map;
    }

    public boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        this.map.clear();
    }

    public boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    public boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two sets are equal when their sizes match and every element of the other set is a key
        // here. A null, or a type the map rejects, ends as false rather than an exception.
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                if (this.map.count == set.size() && this.map.containsAllKeys(set)) {
                    return true;
                }
                return false;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    /**
     * Sums the key hashes, counting a null key as 0, which is the rule Set.hashCode requires so
     * that equal sets hash alike.
     */
    public int hashCode() {
        IndexedArrayMap arrayMap = this.map;
        int hash = 0;
        for (int i = arrayMap.count - 1; i >= 0; i--) {
            Object obj = arrayMap.keyAt(i);
            hash += obj == null ? 0 : obj.hashCode();
        }
        return hash;
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public Iterator iterator() {
        return new MapIterator(this.map, 0);
    }

    public boolean remove(Object obj) {
        IndexedArrayMap arrayMap = this.map;
        int d = arrayMap.indexOfKey(obj);
        if (d < 0) {
            return false;
        }
        arrayMap.removeAt(d);
        return true;
    }

    public boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    public boolean retainAll(Collection collection) {
        IndexedArrayMap arrayMap = this.map;
        int i = arrayMap.count;
        // Walking from the end keeps removeAt from shifting entries not yet visited. The result
        // compares the count before and after the pass.
        for (int i2 = i - 1; i2 >= 0; i2--) {
            if (!collection.contains(arrayMap.keyAt(i2))) {
                arrayMap.removeAt(i2);
            }
        }
        return i != arrayMap.count;
    }

    public int size() {
        return this.map.count;
    }

    public Object[] toArray() {
        IndexedArrayMap arrayMap = this.map;
        int i = arrayMap.count;
        Object[] array = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            array[i2] = arrayMap.keyAt(i2);
        }
        return array;
    }

    public Object[] toArray(Object[] array) {
        IndexedArrayMap arrayMap = this.map;
        int i = arrayMap.count;
        // A too-small array is replaced by a new one of the same component type. A larger one gets
        // null right after the last key; for example, 3 keys copied into length 5 set index 3 to
        // null.
        Object[] destination = array.length < i ? (Object[]) Array.newInstance(array.getClass().getComponentType(), i) : array;
        for (int i2 = 0; i2 < i; i2++) {
            destination[i2] = arrayMap.keyAt(i2);
        }
        if (destination.length > i) {
            destination[i] = null;
        }
        return destination;
    }
}
