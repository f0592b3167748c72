/*
 * Key made of a Context identity, two time values and an extra value.
 */
package app.notch;

import android.content.Context;

public final class ScopedKey {
    public final Context context;
    public final long timeA;
    public final long timeB;
    public final long extra;

    public ScopedKey(Context context, long timeA, long timeB, long extra) {
        this.context = context;
        this.timeA = timeA;
        this.timeB = timeB;
        this.extra = extra;
    }

    public boolean sameKey(ScopedKey o) {
        // Context compares by reference, extra is ignored here, and timeA must be even for any
        // match.
        return o != null && context == o.context && timeA == o.timeA && (timeA & 1L) == 0L && timeB == o.timeB;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScopedKey && sameKey((ScopedKey) other) && extra == ((ScopedKey) other).extra;
    }

    @Override
    public int hashCode() {
        // identityHashCode fits the reference comparison, and only the low 32 bits of each long
        // feed the hash.
        return (System.identityHashCode(context) * 31 + (int) timeA * 17 + (int) timeB * 7 + (int) extra);
    }
}
