/*
 * Runnable that performs one border-animation settings action on a BorderAnimationController,
 * chosen by the integer code given at construction. Codes 0, 4 and 5 change settings only while
 * the controller reports isInteractive, write them to its preferences, then call refreshUi. The
 * speed and width codes step the current value by one through setSpeed or setWidth. The remaining
 * codes open a color picker, reload preferences, turn the border switch on or dismiss the dialog.
 */
package app.notch;

import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;

import java.util.ArrayList;
import java.util.Arrays;

public final class BorderAnimationAction implements Runnable {
    /**
     * Selects the branch in run; 0 to 14 have their own cases, and every other value, negatives
     * included, falls to the default width increase.
     */
    public final int action;
    public final BorderAnimationController controller;

    public BorderAnimationAction(BorderAnimationController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                BorderAnimationController controller = this.controller;
                if (controller.isInteractive()) {
                    // Resets to defaults: the preferences are written first, then the controller's
                    // fields are set to the same values so refreshUi shows what is stored.
                    controller.prefs.edit().putString("border_animation_single_color", "#00000000;#FFFFFF00").apply();
                    controller.prefs.edit().putString("border_animation_multi_color", "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4").apply();
                    ResourceUtils.putIntPreference(controller.prefs, "border_animation_speed", 4);
                    ResourceUtils.putIntPreference(controller.prefs, "border_animation_width", 10);
                    ArrayList colors = controller.colors;
                    colors.clear();
                    // Same five colors as the multi-color string above, as ARGB ints: -12417548 is
                    // 0xFF4285F4, and that first color is repeated last, as in the string.
                    colors.addAll(Arrays.asList(new Integer[]{-12417548, -1424587, -279548, -13326253, -12417548}));
                    // -256 is 0xFFFFFF00 and 0 is 0x00000000, matching the end and start of the
                    // single-color string.
                    controller.singleColorEnd = -256;
                    controller.singleColorStart = 0;
                    controller.animationSpeed = 4;
                    controller.animationWidth = 10;
                    controller.refreshUi();
                }
                return;
            case 1:
                BorderAnimationController controller2 = this.controller;
                // A new color can be picked only while fewer than five are set; at five the click
                // does nothing. The picker starts at -65536, which is 0xFFFF0000.
                if (controller2.colors.size() < 5) {
                    controller2.showColorPicker(-1, -65536);
                }
                return;
            case 2:
                BorderAnimationController controller3 = this.controller;
                // The picker opens on the current single-color end value.
                controller3.showColorPicker(-2, controller3.singleColorEnd);
                return;
            case 3:
                this.controller.loadPreferences();
                return;
            case 4:
                BorderAnimationController controller4 = this.controller;
                if (controller4.isInteractive()) {
                    // The field is set before it is written, so the stored style and the field
                    // match; case 5 does the same with style 2.
                    controller4.animationStyle = 1;
                    controller4.prefs.edit().putInt("border_animation_style", controller4.animationStyle).apply();
                    controller4.refreshUi();
                }
                return;
            case 5:
                BorderAnimationController controller5 = this.controller;
                if (controller5.isInteractive()) {
                    controller5.animationStyle = 2;
                    controller5.prefs.edit().putInt("border_animation_style", controller5.animationStyle).apply();
                    controller5.refreshUi();
                }
                return;
            case 6:
                BorderAnimationController controller6 = this.controller;
                // Steps speed down by one and passes the raw result to setSpeed, so any lower
                // bound is enforced there; case 10 is identical.
                controller6.setSpeed(controller6.animationSpeed - 1);
                return;
            case 7:
                BorderAnimationController controller7 = this.controller;
                // The switch is turned on only while the controller is not closed and its switch
                // view exists.
                if (!controller7.closed) {
                    SwitchView switchView = controller7.borderSwitch;
                    if (switchView != null) {
                        switchView.setChecked(true, true);
                    }
                }
                return;
            case 8:
                this.controller.dismissDialog();
                return;
            case 9:
                BorderAnimationController controller8 = this.controller;
                // Steps speed up by one; case 11 is identical.
                controller8.setSpeed(controller8.animationSpeed + 1);
                return;
            case 10:
                BorderAnimationController controller9 = this.controller;
                controller9.setSpeed(controller9.animationSpeed - 1);
                return;
            case 11:
                BorderAnimationController controller10 = this.controller;
                controller10.setSpeed(controller10.animationSpeed + 1);
                return;
            case 12:
                BorderAnimationController controller11 = this.controller;
                // Steps width down by one through setWidth; case 14 is identical.
                controller11.setWidth(controller11.animationWidth - 1);
                return;
            case 13:
                BorderAnimationController controller12 = this.controller;
                // Steps width up by one; the default branch does the same.
                controller12.setWidth(controller12.animationWidth + 1);
                return;
            case 14:
                BorderAnimationController controller13 = this.controller;
                controller13.setWidth(controller13.animationWidth - 1);
                return;
            default:
                BorderAnimationController controller14 = this.controller;
                // Reached for code 15 and any code outside 0 to 14.
                controller14.setWidth(controller14.animationWidth + 1);
        }
    }
}
