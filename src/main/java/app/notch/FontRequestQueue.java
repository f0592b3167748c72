package app.notch;

import androidx.collection.SimpleArrayMap;

/**
 * Shared state of the asynchronous font fetches: callers waiting on a fetch already running are
 * grouped by cache key under the lock, and the first reply delivers to all of them.
 */
public final class FontRequestQueue {
    public static final Object lock = new Object();
    public static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

    private FontRequestQueue() {
    }
}
