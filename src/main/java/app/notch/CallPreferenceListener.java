package app.notch;

import android.content.SharedPreferences;

/** Refreshes the call source when the call setting changes (or all settings are cleared). */
public final class CallPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final CallSource source;

    public CallPreferenceListener(CallSource source) {
        this.source = source;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key == null || "isCallEnabled".equals(key)) {
            this.source.refresh();
        }
    }
}
