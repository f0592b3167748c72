/*
 * Holds a key object, a priority, an optional callback task, an active flag that starts false, and
 * a copy-on-write listener list.
 */
package app.notch;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry2 {
    public final Object key;
    public final int priority;
    /**
     * Copy-on-write, so iterating over the list sees a snapshot even while listeners are added or
     * removed.
     */
    public final CopyOnWriteArrayList listeners;
    public AbstractTask callback;
    public boolean active;

    public ListenerRegistry2(Object context, int priority) {
        this.priority = priority;
        this.key = context;
        this.active = false;
        this.listeners = new CopyOnWriteArrayList<>();
    }
}
