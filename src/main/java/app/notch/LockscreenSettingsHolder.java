package app.notch;

import android.content.SharedPreferences;
import android.view.View;

/**
 * A settings section that does nothing while "hide in lockscreen" is on: it follows that
 * preference, dims its anchor view while it is on, and keeps the notice dialog TouchHandler shows.
 */
public final class LockscreenSettingsHolder {
    public final Object anchor;
    public final Object prefs;
    public Object listener;
    public Object noticeDialog;

    public LockscreenSettingsHolder(View anchor, SharedPreferences prefs) {
        this.anchor = anchor;
        this.prefs = prefs;
    }

    /** Starts following the preference; ViewAttachListener kind 10 unregisters the listener. */
    public void register() {
        PreferenceRefreshListener refreshListener = new PreferenceRefreshListener(this, (View) anchor);
        this.listener = refreshListener;
        ((SharedPreferences) prefs).registerOnSharedPreferenceChangeListener(refreshListener);
        refresh();
    }

    public void refresh() {
        boolean hidden = ((SharedPreferences) prefs).getBoolean("key_hide_in_lockscreen", false);
        ((View) anchor).setAlpha(hidden ? 0.5f : 1.0f);
    }
}
