/*
 * Holder that pairs a map with a list; EMPTY shares the JDK's empty map and list, which reject
 * modification.
 */
package app.notch;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MapListPair {
    public static final MapListPair EMPTY = new MapListPair(Collections.EMPTY_MAP, Collections.EMPTY_LIST);

    public final Map map;
    public final List list;

    public MapListPair(Map map, List list) {
        this.map = map;
        this.list = list;
    }
}
