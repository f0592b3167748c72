/*
 * Holds one static weak-keyed map whose entries disappear once their key is garbage-collected.
 */
package app.notch;

import java.util.WeakHashMap;

public abstract class ListenerRegistry {
    public static final WeakHashMap registry = new WeakHashMap();

    public ListenerRegistry() {
    }

}
