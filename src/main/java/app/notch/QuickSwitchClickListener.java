package app.notch;

import android.content.SharedPreferences;
import android.view.View;

/**
 * A quick settings switch icon. Indices 0 to 6 follow icons 1 to 7 and request switches 1 to 6
 * and 8 (STEPS; switch 7, standby, has its own switch view). Index 7 flips the hide-idle option,
 * which is stored directly rather than through a switch.
 */
public final class QuickSwitchClickListener implements View.OnClickListener {
    public final QuickSettingsController controller;
    public final int index;

    public QuickSwitchClickListener(QuickSettingsController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        QuickSettingsController controller = this.controller;
        if (controller.closed) {
            return;
        }
        if (index == 7) {
            SharedPreferences prefs = QuickSettingsController.getPrefs(controller.icon8);
            boolean hide = !prefs.getBoolean("cook_hide_idle_quick", false);
            prefs.edit().putBoolean("cook_hide_idle_quick", hide).apply();
            QuickSettingsController.setSwitchIcon(controller.icon8, hide);
            return;
        }
        controller.toggleSwitch(index == 6 ? 8 : index + 1);
    }
}
