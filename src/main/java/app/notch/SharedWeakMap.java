/*
 * A process-wide map whose keys are held weakly, with each single call synchronized.
 */
package app.notch;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class SharedWeakMap {
    /**
     * Iterating still needs a manual lock on the map itself.
     */
    public static final Map cache = Collections.synchronizedMap(new WeakHashMap());
}
