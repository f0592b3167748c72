package app.notch;

import android.util.Log;

/**
 * Whether the fragment manager logs at a level, under its "FragmentManager" tag.
 */
public final class FragmentLog {
    private FragmentLog() {
    }

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
