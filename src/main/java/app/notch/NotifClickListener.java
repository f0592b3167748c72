/*
 * One click listener class serves many buttons of the notification settings panel, and kind picks
 * the action. Most kinds call the panel's style, content-disappear or silent-apps setters. Kind 5
 * opens the notification-listener settings, with fallbacks. Kinds 8 to 11 move one of two stored
 * durations one index down or up in its table.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class NotifClickListener implements View.OnClickListener {

    public final NotificationSettingsPanel owner;
    public final int kind;

    public NotifClickListener(NotificationSettingsPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Several kinds share a case, and any unlisted kind falls back to the same
        // content-disappear call as kind 1.
        switch (kind) {
            case 0:
            case 2:
                owner.setNotifStyle("notif_1");
                break;
            case 1:
                owner.saveContentDisappear(true, false, false);
                break;
            case 3:
            case 4:
                owner.saveContentDisappear(false, true, false);
                break;
            case 5: {
                Activity activity = owner.activity;
                // When the activity check fails, the click does nothing.
                if (!CompatHelper.isActivityAlive(activity)) {
                    break;
                }
                java.util.List<Intent> candidates = CookUiHelper.notificationListenerIntents(activity);
                // Only a launcher result of 3 triggers the fallbacks. The first is this app's
                // details screen, built from its package name. If that also fails to start, the
                // general settings screen is tried.
                int launched = CookUiHelper.launchFirstSettingsIntent(activity, candidates, -1);
                if (launched == 3 && !CompatHelper.tryStartActivity(activity,
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + activity.getPackageName())))) {
                    CompatHelper.tryStartActivity(activity, new Intent("android.settings.SETTINGS"));
                }
                break;
            }
            case 6:
            case 7:
                owner.setNotifStyle("notif_2");
                break;
            case 8: {
                NotificationSettingsPanel owner = this.owner;
                SharedPreferences prefs = owner.timePrefs;
                // 5000 ms is used when nothing is stored yet. The stored value is first snapped to
                // its nearest table index, so an off-table value still moves exactly one step: a
                // value nearest index 3 becomes the value at index 2.
                long current = prefs.getLong("key_expanded_popup_duration", 5000L);
                int index = CookUtils.nearestDurationIndex(current);
                long next = CookUtils.indexToMillis(index - 1);
                // The new value is computed first, but it is saved and the UI refreshed only while
                // the panel's activity is alive.
                if (owner.isActivityAlive()) {
                    prefs.edit().putLong("key_expanded_popup_duration", next).apply();
                    owner.refreshUi();
                }
                break;
            }
            case 9: {
                NotificationSettingsPanel owner = this.owner;
                SharedPreferences prefs = owner.timePrefs;
                long current = prefs.getLong("key_auto_notch_disappear_duration", 5000L);
                // Same stepping as kind 8, but on the disappear-duration key, using
                // ContextHelper's table.
                int index = ContextHelper.nearestDisappearIndex(current);
                long next = ContextHelper.indexToMillis(index - 1);
                if (owner.isActivityAlive()) {
                    prefs.edit().putLong("key_auto_notch_disappear_duration", next).apply();
                    owner.refreshUi();
                }
                break;
            }
            case 10: {
                NotificationSettingsPanel owner = this.owner;
                SharedPreferences prefs = owner.timePrefs;
                long current = prefs.getLong("key_expanded_popup_duration", 5000L);
                int index = CookUtils.nearestDurationIndex(current);
                // index + 1 steps the opposite way from kind 8; what happens past the last index
                // is up to indexToMillis.
                long next = CookUtils.indexToMillis(index + 1);
                if (owner.isActivityAlive()) {
                    prefs.edit().putLong("key_expanded_popup_duration", next).apply();
                    owner.refreshUi();
                }
                break;
            }
            case 11: {
                NotificationSettingsPanel owner = this.owner;
                SharedPreferences prefs = owner.timePrefs;
                long current = prefs.getLong("key_auto_notch_disappear_duration", 5000L);
                int index = ContextHelper.nearestDisappearIndex(current);
                // Mirror of kind 9, stepping the disappear duration to the next index up.
                long next = ContextHelper.indexToMillis(index + 1);
                if (owner.isActivityAlive()) {
                    prefs.edit().putLong("key_auto_notch_disappear_duration", next).apply();
                    owner.refreshUi();
                }
                break;
            }
            case 12:
            case 13:
                owner.toggleSilentAppsNotification();
                break;
            case 14:
            case 15:
                owner.saveContentDisappear(false, true, true);
                break;
            default:
                owner.saveContentDisappear(true, false, false);
                break;
        }
    }
}
