/*
 * Value key for a context, session and time window. context is compared by identity, both in
 * sameKey and through identityHashCode in hashCode.
 */
package app.notch;

import android.content.Context;

public final class WindowKey {

    public final Context context;
    public final long sessionId;
    public final long windowStart;
    public final long windowEnd;

    public WindowKey(Context context, long sessionId, long windowStart, long windowEnd) {
        this.context = context;
        this.sessionId = sessionId;
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * sameKey ignores windowEnd and only matches even session ids: two keys with sessionId 4 and
     * equal starts match, while two with sessionId 5 never do.
     */
    public final boolean sameKey(WindowKey other) {
        return other != null
                && context == other.context
                && sessionId == other.sessionId
                && (sessionId & 1L) == 0L
                && windowStart == other.windowStart;
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof WindowKey
                && sameKey((WindowKey) object)
                && windowEnd == ((WindowKey) object).windowEnd;
    }

    @Override
    public final int hashCode() {
        // Casting to int keeps the low 32 bits, so sessionId 0x100000002 contributes 2 * 17 = 34.
        return System.identityHashCode(context) * 31
                + ((int) sessionId) * 17
                + ((int) windowStart) * 7
                + (int) windowEnd;
    }
}
