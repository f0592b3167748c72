/*
 * Relays shared-preference changes to a SiriAiSettingsPage, with mode choosing the reaction. Mode
 * 0 refreshes the page on any key: it calls refreshState directly on the main thread and posts a
 * SiriActionRunnable to the page's main handler from any other thread. Any other mode posts a
 * different runnable only when the theme-mode key changes.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Looper;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int mode;
    public final SiriAiSettingsPage prefsManager;

    public PrefsChangeListener(SiriAiSettingsPage siriAiSettingsPage, int mode) {
        this.mode = mode;
        this.prefsManager = siriAiSettingsPage;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (this.mode) {
            case 0: {
                SiriAiSettingsPage siriAiSettingsPage = this.prefsManager;
                siriAiSettingsPage.getClass();
                // Comparing loopers tells whether this callback is already running on the main
                // thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    siriAiSettingsPage.refreshState();
                } else {
                    siriAiSettingsPage.mainHandler.post(new SiriActionRunnable(siriAiSettingsPage, 6));
                }
                return;
            }
            default: {
                SiriAiSettingsPage siriAiSettingsPage = this.prefsManager;
                siriAiSettingsPage.getClass();
                // Putting the literal first means a null key simply does not match.
                if ("key_current_theme_mode".equals(key)) {
                    siriAiSettingsPage.mainHandler.post(new SiriActionRunnable(siriAiSettingsPage, 2));
                }
                return;
            }
        }
    }
}
