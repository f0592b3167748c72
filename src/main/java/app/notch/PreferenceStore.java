package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One of the app's two preference files: kind 2 is the time and feature store ("time_pref_key",
 * device-protected storage before the first unlock), any other kind the main settings store.
 */
public final class PreferenceStore {
    public final int kind;
    public final SharedPreferences sharedPreferences;

    public PreferenceStore(Context context, int kind) {
        this.kind = kind;
        this.sharedPreferences = kind == 2 ? open(context) : context.getSharedPreferences("mySmartPreference", 0);
    }

    /** The time and feature store; null when it cannot be opened. */
    public static SharedPreferences open(Context context) {
        return CompatHelper.getTimePrefs(context);
    }
}
