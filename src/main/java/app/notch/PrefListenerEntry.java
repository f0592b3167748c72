/*
 * Holds a preference listener with its owner, a start time and a duration in milliseconds, all
 * fixed at construction.
 */
package app.notch;

import android.content.SharedPreferences;

public final class PrefListenerEntry {

    public final SharedPreferences.OnSharedPreferenceChangeListener listener;
    public final Object owner;
    public final long startMillis;
    public final long durationMillis;

    public PrefListenerEntry(SharedPreferences.OnSharedPreferenceChangeListener listener, Object owner, long startMillis, long durationMillis) {
        this.listener = listener;
        this.owner = owner;
        this.startMillis = startMillis;
        this.durationMillis = durationMillis;
    }
}
