package app.notch;

import com.google.gson.internal.LinkedTreeMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Creates the default implementation for a collection or map type that has no usable constructor
 * (see PlatformAdapter.createInstanceCreator): kinds 0-3 and 8 are maps, 4-7 collections.
 */
public final class DefaultCollectionSource implements ValueSource {
    public final int kind;

    public DefaultCollectionSource(int kind) {
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        switch (kind) {
            case 0: return new LinkedHashMap<>();
            case 1: return new TreeMap<>();
            case 2: return new ConcurrentHashMap<>();
            case 3: return new ConcurrentSkipListMap<>();
            case 4: return new ArrayList<>();
            case 5: return new LinkedHashSet<>();
            case 6: return new TreeSet<>();
            case 7: return new ArrayDeque<>();
            default: return new LinkedTreeMap<>();
        }
    }
}
