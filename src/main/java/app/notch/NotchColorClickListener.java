/*
 * Click handler for the per-app notch colour panel. Mode 0 turns off app-wise auto colour, erases
 * every stored per-app colour and reloads the panel. Any other mode toggles a CookDisplayRequest
 * picker kept in the panel's scope field.
 */
package app.notch;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

public final class NotchColorClickListener implements View.OnClickListener {

    public final int mode;
    public final AppColorPanel owner;

    public NotchColorClickListener(AppColorPanel owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                {
                    AppColorPanel owner = this.owner;
                    // Runs only when the panel is usable and the auto-colour check passes for the
                    // activity; otherwise the click does nothing.
                    if (owner.isUsable() && AppPrefs.isAutoColorDefault(owner.activity)) {
                        CookDisplayRequest picker = owner.scope;
                        // An open picker is closed and dropped first, so it cannot act on colours
                        // that are being cleared.
                        if (picker != null) {
                            picker.close();
                            owner.scope = null;
                        }
                        Activity activity = owner.activity;
                        if (activity instanceof BaseActivity) {
                            // A dialog under this tag is dismissed with state loss allowed, so
                            // dismissal works even after the activity's state has been saved.
                            Fragment fragment = ((BaseActivity) activity).fragmentManager()
                                    .findFragmentByTag("notch_by_app_color_dialog");
                            if (fragment instanceof AlertDialogStyler) {
                                ((AlertDialogStyler) fragment).dismissAllowingStateLoss();
                            }
                        }
                        CookLauncherUtils.setAutoColorAppWise(owner.activity, false);
                        for (AppIconInfo app : (List<AppIconInfo>) owner.appList) {
                            Activity context = owner.activity;
                            String packageName = app.label;
                            // The key is the prefix plus the entry's label; for example, label abc
                            // gives notch_custom_app_color_abc. apply writes to disk
                            // asynchronously but updates the in-memory preferences at once, so
                            // reload sees the removals.
                            CookLauncherUtils.getTimePreferences(context).edit().remove("notch_custom_app_color_".concat(packageName)).apply();
                        }
                        owner.reload();
                    }
                    return;
                }
            default:
                {
                    AppColorPanel owner = this.owner;
                    if (owner.isUsable()) {
                        CookDisplayRequest picker = owner.scope;
                        // A picker that exists and is still open is closed, which makes the click
                        // a toggle. A missing or already closed picker is replaced by a new
                        // request with OwnerTask callbacks 1 and 2, and that request is resumed.
                        if (picker != null && !picker.closed) {
                            picker.close();
                            owner.scope = null;
                        } else {
                            owner.scope = null;
                            (owner.scope = new CookDisplayRequest(owner.activity, 3, new OwnerTask(owner, 1),
                                    new OwnerTask(owner, 2))).resume();
                        }
                    }
                    return;
                }
        }
    }
}
