/*
 * A LinkedHashMap capped at 64 entries: each insert past the cap evicts the eldest entry.
 */
package app.notch;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    public LruMap(int i, float f, boolean z) {
        super(i, f, z);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        return size() > 64;
    }
}
