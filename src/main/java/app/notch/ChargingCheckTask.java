/*
 * Runs one step of showing a charging animation for a GuardedTask owned by a
 * ChargingNotchController, with the step chosen by kind. Kind 0 checks that the animation loaded
 * and that the notch is either fully visible and laid out or shown in the background. It then
 * rechecks settings and charging, verifies the task's proof, records a state string and may
 * schedule a kind 2 step after the animation duration. Kind 2 clears the pending step and plays
 * the duration animation only for the current generation. The default kind runs kind 1 guarded,
 * and kind 1 fails the task. Kind 3 shows target 6 when the notch state is positive but the lock
 * gate forbids expansion.
 */
package app.notch;

import android.graphics.Rect;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

public final class ChargingCheckTask implements Runnable {
    public final int kind;
    public final GuardedTask task;

    public ChargingCheckTask(GuardedTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    private void runUnbound() {
        // Fails the task with an IllegalStateException.
        this.task.fail(new IllegalStateException("Charging real fallback ki.o7 return unavailable after 1800ms"));
    }

    private void runAck() {
        ChargingNotchController controller = this.task.owner;
        // pendingUpdate is cleared first, so the controller no longer holds this step even when
        // the generation check below skips the animation.
        controller.pendingUpdate = null;
        // A step whose task generation no longer matches the controller's does nothing, so a late
        // delayed step cannot replay an old animation.
        if (controller.canShow() && this.task.generation == controller.generation) {
            controller.playAnimation("duration", new ErrorDispatcher(this.task, 1));
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                ChargingNotchController controller = this.task.owner;
                boolean animationAvailable = controller.chargingView.getLastLoadError() == null;
                if (!animationAvailable) {
                    // A load error is rethrown wrapped in IllegalStateException before any
                    // visibility check.
                    throw new IllegalStateException(controller.chargingView.getLastLoadError());
                }
                // Ready but not the current page: the notch is shown in the background.
                boolean resumedWithoutReentry = controller.isAnimationShown()
                        && controller.root.getVisibility() == View.VISIBLE
                        && controller.isListed()
                        && controller.root.isAttachedToWindow()
                        && controller.host.views.smallScroller.getCurrentPageView()
                                != controller.root;
                // In the foreground case, every condition must hold: shown, visible, listed,
                // current page, attached, non-zero size, composition loaded and animating, and no
                // relevant alpha at zero. Otherwise the step returns quietly without failing the
                // task.
                if (!resumedWithoutReentry) {
                    if (!controller.isAnimationShown()
                            || controller.root.getVisibility() != View.VISIBLE
                            || !controller.isListed()
                            || controller.host.views.smallScroller.getCurrentPageView() != controller.root
                            || !controller.root.isAttachedToWindow()
                            || !controller.chargingView.isShown()
                            || controller.chargingView.getWidth() <= 0
                            || controller.chargingView.getHeight() <= 0
                            || controller.animationView.getComposition() == null
                            || !controller.animationView.isAnimating()
                            || controller.host.views.realCollapsedLayout.getAlpha() <= 0F
                            || controller.host.views.realSmallLayout.getAlpha() <= 0F
                            || controller.root.getAlpha() <= 0F
                            || controller.chargingView.getAlpha() <= 0F) {
                        return;
                    }
                }
                Rect actualBounds = new Rect();
                // The on-screen rectangle check is skipped for the background case. In the
                // foreground case, an empty or unobtainable global rect returns quietly.
                if (!resumedWithoutReentry
                        && (!controller.chargingView.getGlobalVisibleRect(actualBounds)
                                || actualBounds.isEmpty())) {
                    return;
                }
                // The admission rules and the live charging state are rechecked last. A change
                // here throws instead of returning.
                if (!controller.settings.isSmallPopupEnabled() || !controller.host.prefs.isIslandEnabled()
                        || !controller.host.config.isModeAllowed(false)
                        || !controller.host.config.isNotchAllowedForApp()
                        || !BatteryState2.fromContext(controller.host.service).charging) {
                    throw new IllegalStateException(
                            "Actual charging admission/power invalidated before native ACK");
                }
                if (!this.task.isProofValid()) {
                    // A failed proof is recorded in the state before the task ends.
                    controller.state = "denied-charging-proof";
                    this.task.fail(null);
                    return;
                }
                controller.state = resumedWithoutReentry
                        ? "shown-signed-native-background"
                        : "shown-signed-native";
                NotchFocusController.runOnMain(new StateRunnable2(2, true));
                // The step is skipped only when the animation is continuous and the controller is
                // not visible. The duration is in seconds: for example, 5 becomes a 5000 ms delay.
                // postDelayed returns false when the handler's looper is exiting, and that case
                // throws.
                if (!controller.settings.isAnimationContinuous() || controller.visible) {
                    // Stored so the kind 2 step can clear it when it runs.
                    controller.pendingUpdate = new ChargingCheckTask(this.task, 2);
                    if (!controller.handler.postDelayed(controller.pendingUpdate,
                            controller.settings.getAnimationDuration() * 1000L)) {
                        throw new IllegalStateException("Charging actual-duration deadline rejected");
                    }
                }
                this.task.fail(null);
                return;
            }
            case 1: {
                runUnbound();
                return;
            }
            case 2: {
                runAck();
                return;
            }
            case 3:
                // All three conditions are needed: the task is current, the notch state is
                // positive, and the lock gate denies expansion.
                if (this.task.isCurrent() && this.task.owner.host.config.notchState > 0
                        && !this.task.owner.host.lockGate.canExpandNotch()) {
                    this.task.owner.host.transition.showTarget(
                            this.task.owner.host.service, 6, null, false, null);
                }
                return;

            default: {
                this.task.runGuarded(new ChargingCheckTask(this.task, 1));
            }
        }
    }
}
