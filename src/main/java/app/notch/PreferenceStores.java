package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preference files a capability gate reads together: the online identity, the device key, the
 * lease state and the app settings. Kind 0 serves PreferenceCache, kind 1 SettingsHelper; a change
 * in a watched file posts one re-check of that gate on the main thread.
 */
public final class PreferenceStores implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Context context;
    public final int kind;
    public final SharedPreferences identityPrefs;
    public final SharedPreferences keyPrefs;
    public final SharedPreferences statePrefs;
    public final SharedPreferences prefs;

    public PreferenceStores(Context context, int kind) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
        this.kind = kind;
        identityPrefs = this.context.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        keyPrefs = this.context.getSharedPreferences("cook_pa_identity_v1", Context.MODE_PRIVATE);
        statePrefs = this.context.getSharedPreferences("cook_capability_lease_v2", Context.MODE_PRIVATE);
        prefs = this.context.getSharedPreferences("mySmartPreference", 4);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The flag merges a burst of changes into one posted check; the check clears it.
        if (kind == 0) {
            if (PreferenceCache.initialized.compareAndSet(false, true)) {
                PreferenceCache.mainHandler.post(new ShowSuccessTask(this, 17));
            }
        } else if (SettingsHelper.flagged.compareAndSet(false, true)) {
            SettingsHelper.mainHandler.post(new ShowSuccessTask(this, 23));
        }
    }
}
