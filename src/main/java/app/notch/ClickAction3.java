/*
 * Click listener bound to one ProgressController, with the action code fixed at construction: 0
 * adjusts the controller by -1, 1 by +1, and any other code flips its continuous
 * charging-animation setting, persists it and refreshes the controller.
 */
package app.notch;

import android.view.View;

public final class ClickAction3 implements View.OnClickListener {
    public final int action;
    public final ProgressController owner;

    public ClickAction3(ProgressController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.adjust(-1);
                return;
            case 1:
                owner.adjust(1);
                return;
            default: {
                    ProgressController controller = owner;
                    // The toggle is ignored while the controller is disabled, unavailable or has
                    // no BillingPrefs, so the in-memory flag and the stored flag change together
                    // or not at all.
                    if (!controller.disabled && controller.available) {
                        BillingPrefs billingPrefs = controller.billingPrefs;
                        if (billingPrefs != null) {
                            controller.continuous = !controller.continuous;
                            billingPrefs.ensureDurationDefault();
                            billingPrefs.prefs.edit().putBoolean(
                                    "cook_charging_animation_continuous", controller.continuous).apply();
                            controller.refresh();
                        }
                    }
                    return;
                }
        }
    }
}
