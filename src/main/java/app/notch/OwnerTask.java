/*
 * Runnable that performs one of three follow-up actions on an AppColorPanel, chosen by kind. It
 * either reloads the panel, flips its per-app auto-color preference and reloads, or clears its
 * scope and reloads.
 */
package app.notch;

import android.app.Activity;

public final class OwnerTask implements Runnable {
    public final int kind;
    public final AppColorPanel owner;

    public OwnerTask(AppColorPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.reload();
                return;
            case 1:
                AppColorPanel appColorPanel = this.owner;
                // The scope is cleared even when the panel turns out to be unusable and nothing
                // else happens.
                appColorPanel.scope = null;
                if (appColorPanel.isUsable()) {
                    Activity activity = appColorPanel.activity;
                    // Flips the stored flag, treating a missing key as false, so the first toggle
                    // turns it on.
                    CookLauncherUtils.setAutoColorAppWise(activity, !CookLauncherUtils.getTimePreferences(activity).getBoolean("key_auto_color_app_wise", false));
                    appColorPanel.reload();
                    return;
                }
                return;
            default:
                AppColorPanel appColorPanel2 = this.owner;
                appColorPanel2.scope = null;
                appColorPanel2.reload();
                return;
        }
    }
}
