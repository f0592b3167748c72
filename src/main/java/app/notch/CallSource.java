package app.notch;

import android.content.SharedPreferences;
import android.os.Looper;

/**
 * The island's call source: once started it follows the call settings (through its preference
 * listener on the secondary preferences) and keeps whether the call page may show under them.
 * Retired once by close().
 */
public final class CallSource implements AutoCloseable {
    public final Object island;
    public final CallPreferenceListener preferenceListener = new CallPreferenceListener(this);
    public boolean started;
    public boolean listening;
    public boolean retired;
    /** Whether the call page may show under the current settings, as last evaluated. */
    public boolean callVisible;

    public CallSource(IslandContext island) {
        this.island = island;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Call source requires Main");
        }
    }

    /** Re-evaluates the call page's visibility under the current settings. */
    public final void refresh() {
        checkMainThread();
        if (!this.listening || this.retired) {
            return;
        }
        NativeCallSession call = ((IslandContext) this.island).callOwner;
        this.callVisible = call != null && call.isCallVisible();
    }

    @Override
    public final void close() {
        if (this.retired) {
            return;
        }
        this.retired = true;
        if (this.listening) {
            this.listening = false;
            ((SharedPreferences) ((IslandContext) this.island).prefs.secondary)
                    .unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        }
        this.started = false;
    }
}
