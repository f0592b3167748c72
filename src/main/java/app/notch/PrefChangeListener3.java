package app.notch;

import android.content.SharedPreferences;

/** Schedules a task for each changed preference key after a fixed delay. */
public final class PrefChangeListener3 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotchMorePage store;
    public final long delayMs;

    public PrefChangeListener3(NotchMorePage store, long delayMs) {
        this.store = store;
        this.delayMs = delayMs;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every notification queues a new task after delayMs, so repeated changes queue repeated
        // tasks. The key is passed on as received and may be null when the preferences are
        // cleared.
        this.store.postIfCurrent(new GeminiApi(this.store, key, 1), this.delayMs);
    }
}
