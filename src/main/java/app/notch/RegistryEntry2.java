package app.notch;

import java.util.Map;

/** One entry of a SafeIterableMap, linked to its neighbours in insertion order. */
public final class RegistryEntry2<K, V> implements Map.Entry<K, V> {
    public final K key;
    public final V value;
    public RegistryEntry2<K, V> next;
    public RegistryEntry2<K, V> previous;

    public RegistryEntry2(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RegistryEntry2)) {
            return false;
        }
        RegistryEntry2 entry = (RegistryEntry2) other;
        return key.equals(entry.key) && (value == null ? entry.value == null : value.equals(entry.value));
    }

    @Override
    public int hashCode() {
        return key.hashCode() ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
