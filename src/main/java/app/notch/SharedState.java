/*
 * Pairs a static default TypeDescriptor, with every type slot set to Object.class, with
 * per-instance state: an empty ArrayMap and an AtomicReference that starts null.
 */
package app.notch;

import androidx.collection.ArrayMap;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class SharedState {
    public static final TypeDescriptor defaultConfig = new TypeDescriptor(Object.class, Object.class, Object.class, Collections.singletonList(new TypeBinding(Object.class, Object.class, Object.class, Collections.EMPTY_LIST, new CallKeywords(27), null)), null);
    public final ArrayMap counter = new ArrayMap(0);
    public final AtomicReference pendingRef = new AtomicReference<>();
}
