/*
 * Reposts a lockscreen-hiding task to a view whenever the hide-in-lockscreen preference, or all
 * preferences, change.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

public final class PreferenceRefreshListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final View view;
    public final LockscreenSettingsHolder owner;

    public PreferenceRefreshListener(LockscreenSettingsHolder owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LockscreenSettingsHolder holder = this.owner;
        // Fails with NullPointerException right away if owner is null.
        holder.getClass();
        // A null key, which Android delivers after the preferences are cleared, also triggers the
        // task; any other named key is ignored.
        if (key != null && !"key_hide_in_lockscreen".equals(key)) {
            return;
        }
        HideLockscreenTask task = new HideLockscreenTask(holder, 1);
        this.view.post(task);
    }
}
