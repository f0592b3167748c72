/*
 * Click handler for rows of a notification settings panel. Type 0 saves index as the small-notch
 * right icon choice, and any other type flips the boolean setting at index; both run only on the
 * main thread and while the activity is alive, then refresh the UI.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

public final class ToggleClickListener3 implements View.OnClickListener {
    public final int type;
    public final NotificationSettingsPanel owner;
    public final int index;

    public ToggleClickListener3(NotificationSettingsPanel notificationSettingsPanel, int index, int type) {
        this.type = type;
        this.owner = notificationSettingsPanel;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        int index = this.index;
        NotificationSettingsPanel notificationSettingsPanel = this.owner;
        switch (type) {
            case 0:
                notificationSettingsPanel.getClass();
                NotificationSettingsPanel.ensureMainThread();
                if (notificationSettingsPanel.isActivityAlive()) {
                    notificationSettingsPanel.timePrefs.edit().putInt("key_small_notch_right_icon", index).apply();
                    notificationSettingsPanel.refreshUi();
                    return;
                }
                return;
            default:
                notificationSettingsPanel.getClass();
                NotificationSettingsPanel.ensureMainThread();
                if (notificationSettingsPanel.isActivityAlive()) {
                    notificationSettingsPanel.lastError = null;
                    try {
                        // Index 0 toggles notifications through the panel rather than through a
                        // preference key.
                        if (index == 0) {
                            notificationSettingsPanel.toggleNotifEnabled();
                        } else {
                            String[] prefKeys = notificationSettingsPanel.prefKeys;
                            SharedPreferences sharedPreferences = notificationSettingsPanel.timePrefs;
                            // Index 7 reads its current value from AppPrefs.isShowWhenDnd but
                            // writes the flipped value to timePrefs under prefKeys[7]; other
                            // indexes read timePrefs with the matching default from prefDefaults.
                            boolean currentValue = index == 7 ? AppPrefs.isShowWhenDnd(notificationSettingsPanel.activity) : notificationSettingsPanel.readBoolean(sharedPreferences, prefKeys[index], notificationSettingsPanel.prefDefaults[index]);
                            SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                            String prefKey = prefKeys[index];
                            boolean newValue = !currentValue;
                            SharedPreferences.Editor editorPutBoolean = editorEdit.putBoolean(prefKey, newValue);
                            // Index 8 also writes the same value to the game-mode hide key.
                            if (index == 8) {
                                editorPutBoolean.putBoolean("hide_small_notch_in_gameMode", newValue);
                            }
                            editorPutBoolean.apply();
                        }
                    } catch (RuntimeException e) {
                        // A runtime failure is kept in lastError, which is cleared at the start of
                        // each click, and the UI is refreshed anyway.
                        notificationSettingsPanel.lastError = e;
                    }
                    notificationSettingsPanel.refreshUi();
                    return;
                }
                return;
        }
    }
}
