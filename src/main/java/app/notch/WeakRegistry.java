/*
 * A shared static map with weak keys; an entry goes away once its key is no longer strongly
 * reachable.
 */
package app.notch;

import java.util.WeakHashMap;

public abstract class WeakRegistry {
    public static final WeakHashMap cache = new WeakHashMap();
}
