/*
 * Schedules a refresh of a live alerts controller when its preferences change. Kind 0 reacts only
 * to a null key, a notch size or position key, a width-extra key or any key starting with
 * Configuration; any other kind reacts to every key. A closed controller is ignored.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

public final class PrefChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final LiveAlertsController owner;
    public final int kind;

    public PrefChangeListener2(LiveAlertsController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (this.kind) {
            case 0:
                LiveAlertsController controller = this.owner;
                if (!controller.closed && (key == null
                        || (
                                (
                                (("notchWidth".equals(key) || "notchHeight".equals(key)) || "x_coordinate".equals(key)) || "y_coordinate".equals(key))
                                        || "key_notch_width_extra".equals(key)
                                        || "key_big_view_width_extra".equals(key)
                                        || "key_fold_status_big_view_width_extra".equals(key)
                        )
                        || key.startsWith("Configuration"))
                ) {
                    DeferredAction refresh = (DeferredAction) controller.refreshTask;
                    View contentView = controller.root;
                    // Removing the callback before posting collapses a burst of changes into one
                    // pending refresh on the root view.
                    contentView.removeCallbacks(refresh);
                    contentView.post(refresh);
                }
                return;

            default:
                LiveAlertsController controller2 = this.owner;
                if (!controller2.closed) {
                    DeferredAction refresh2 = (DeferredAction) controller2.refreshTask;
                    View contentView2 = controller2.root;
                    contentView2.removeCallbacks(refresh2);
                    contentView2.post(refresh2);
                }
        }
    }
}
