/*
 * A preference listener that posts the owner's hide callback when a watched key changes; kind
 * decides which keys are watched.
 */
package app.notch;

import android.content.SharedPreferences;

public final class PreferenceChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final NotifBorderColorController owner;

    public PreferenceChangeListener2(NotifBorderColorController notifBorderColorController, int kind) {
        this.kind = kind;
        this.owner = notifBorderColorController;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (this.kind) {
            // Kind 0 watches both notch border toggles, kind 1 the liquid-glass popup key, and any
            // other kind the flashy-border key.
            case 0:
                NotifBorderColorController controller = this.owner;
                // A null key, which Android sends when the preferences are cleared, counts as a
                // change to any key. The callback is posted to displayRoot, so it runs later on
                // the view's thread; with no display root the change is ignored.
                if (controller.displayRoot != null && (key == null || "isNotchBorderEnabled".equals(key) || "isBigNotchBorderEnabled".equals(key))) {
                    controller.displayRoot.post(controller.hideCallback);
                    break;
                }
                break;
            case 1:
                NotifBorderColorController controller2 = this.owner;
                if (controller2.displayRoot != null && (key == null || "expanded_popup_liquid_glass".equals(key))) {
                    controller2.displayRoot.post(controller2.hideCallback);
                    break;
                }
                break;
            default:
                NotifBorderColorController controller3 = this.owner;
                if (controller3.displayRoot != null && (key == null || "key_flashy_border_enabled".equals(key))) {
                    controller3.displayRoot.post(controller3.hideCallback);
                    break;
                }
                break;
        }
    }
}
