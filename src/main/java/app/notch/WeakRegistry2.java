/*
 * Holds one static WeakHashMap shared by the whole process.
 */
package app.notch;

import java.util.WeakHashMap;

public abstract class WeakRegistry2 {
    /**
     * An entry can vanish once its key is no longer strongly reachable.
     */
    public static final WeakHashMap entries = new WeakHashMap<>();
}
