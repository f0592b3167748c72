/*
 * Producer that returns one stored setting, chosen by its index, from the owner's preference
 * stores or service; index 4 instead records a flag and returns true.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;

public final class PreferenceSupplier implements Producer {
    public final int index;
    public final PendingTaskSet owner;

    public PreferenceSupplier(PendingTaskSet pendingTaskSet, int i) {
        this.index = i;
        this.owner = pendingTaskSet;
    }

    @Override
    public final Object acquire() {
        // Indexes 0, 1, 4 and the default use the secondary store, and index 3 uses the primary
        // one. Index 2 combines a setting with two service checks.
        switch (this.index) {
            case 0:
                return Boolean.valueOf(((SharedPreferences) this.owner.owner.prefs.secondary).getBoolean("enable_stand_by_mode", false));
            case 1:
                return Integer.valueOf(((SharedPreferences) this.owner.owner.prefs.secondary).getInt("enable_stand_by_mode_number", 0));
            case 2:
                AccessibilityService accessibilityService = this.owner.owner.service;
                // All three checks must pass, and evaluation stops at the first false one.
                return Boolean.valueOf(SettingsHelper.readBoolean(accessibilityService, "key_weather_in_notch", false) && SettingsHelper.checkAllowed(accessibilityService, 0) && !SiriSettings.isRecentlyInstalled(accessibilityService));
            case 3:
                return Boolean.valueOf(((SharedPreferences) this.owner.owner.prefs.primary).getBoolean("isMusicEnabled", true));
            case 4:
                // Unlike the other cases this writes a value, so each call has a side effect.
                StringFormatter.putBoolean((SharedPreferences) this.owner.owner.prefs.secondary, "key_welcome_press", true);
                return Boolean.TRUE;
            // Any index above 4 lands here.
            default:
                return Boolean.valueOf(((SharedPreferences) this.owner.owner.prefs.secondary).getBoolean("dynamic_island_was_enabled", false));
        }
    }
}
