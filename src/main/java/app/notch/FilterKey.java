/*
 * Value key pairing a set of filters with an optional AvatarCache fallback; equality and hashing
 * cover both fields, so instances work as hash map keys.
 */
package app.notch;

import java.util.ArrayList;
import java.util.Set;

public final class FilterKey {

    /**
     * Shared instance built from an empty list with a null fallback.
     */
    public static final FilterKey EMPTY =
            new FilterKey(CollectionUtils.unmodifiable(new ArrayList()), null);

    public final Set filters;
    public final AvatarCache fallback;

    public FilterKey(Set filters, AvatarCache fallback) {
        this.filters = filters;
        this.fallback = fallback;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterKey)) {
            return false;
        }
        FilterKey key = (FilterKey) obj;
        return Preconditions.objectsEqual(key.filters, filters)
                && Preconditions.objectsEqual(key.fallback, fallback);
    }

    @Override
    public int hashCode() {
        // The hash is (filters.hashCode() + 1517) * 41 plus the fallback hash; an empty set with
        // no fallback gives 1517 * 41 = 62197.
        int hash = filters.hashCode() + 1517;
        hash *= 41;
        return hash + (fallback != null ? fallback.hashCode() : 0);
    }
}
