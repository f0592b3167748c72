/*
 * Applies an enable or disable toggle to the notch through the NotchAutoHideController passed as
 * the consumed value. It acts only when auto-hide is available, the window owner is not displayed,
 * auto-hide is unused, feature 5 is on and notchState is negative. Otherwise nothing happens.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.function.Consumer;

public final class ZenteNixToggleConsumer implements Consumer {
    public final boolean enable;

    @Override
    public final void accept(Object value) {
        // Any other value type throws ClassCastException.
        NotchAutoHideController controller = (NotchAutoHideController) value;

        if (controller.isAutoHideAvailable()) {

            boolean isCurrentHideUnused;
            NativeWindowOwner owner = controller.notchState;

            if (!owner.isNotDisplayed() || !owner.isAutoHideUnused() || !SettingsHelper.checkFeature(owner.service, 5) || owner.notchState >= 0) {
                isCurrentHideUnused = false;
            } else {
                isCurrentHideUnused = true;
            }

            if (isCurrentHideUnused) {
                MyAccesibilityService service = owner.service;
                // Disabling tries to show the overlay unless orientationState is -2, resets the
                // size of an animating notch, clears stale slots, then refreshes the target with
                // 9.
                if (!enable) {

                    if (owner.orientationState != -2) {
                        NotchOverlayManager.tryShow();
                    }
                    if (owner.isAnimating()) {
                        owner.resetNotchSize();
                    }
                    owner.clearStaleSlots();
                    owner.featureController.transition.refreshTarget(service, 9, false);
                } else {


                    // Enabling refreshes with 4 after clearing slots and syncing the circle when
                    // animating; otherwise it only resizes for target 4.
                    if (owner.isAnimating()) {
                        owner.clearStaleSlots();
                        owner.syncCircleSize();
                        owner.featureController.transition.refreshTarget(service, 4, false);
                    } else {
                        owner.featureController.transition.resizeForTarget(service, 4);
                    }
                }
            }
        }
    }

    public ZenteNixToggleConsumer(boolean enable) {
        this.enable = enable;
    }
}
