/*
 * Runnable that, when run, may ask the owning scene's transition to show target 6, but only while
 * the scene's service is active, the notch state is positive and the lock gate refuses expansion.
 * Kind 2 tests the supplied condition first and calls applyTargetLayout; every other kind calls
 * showTarget.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import java.util.function.BooleanSupplier;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final NativeScene owner;
    public final BooleanSupplier condition;

    public DeferredTask(NativeScene requester, BooleanSupplier callback, int kind) {
        this.kind = kind;
        this.owner = requester;
        this.condition = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeScene requester = this.owner;
        if (kind == 2) {
            // This variant checks the condition first and uses the shorter transition call
            if (this.condition.getAsBoolean()) {
                // The service is read once, so the activity check and the layout call use the same
                // instance.
                AccessibilityService service = requester.service;
                if (requester.isActiveService(service) && requester.config.notchState > 0
                        && !requester.lockGate.canExpandNotch()) {
                    requester.transition.applyTargetLayout(service, 6, null, false);
                }
            }
            return;
        }
        // Because && short-circuits, the condition is only evaluated once the service is active,
        // unlike kind 2, which always evaluates it.
        if (requester.isActiveService(requester.service) && this.condition.getAsBoolean()
                && requester.config.notchState > 0 && !requester.lockGate.canExpandNotch()) {
            requester.transition.showTarget(requester.service, 6, null, false, null);
        }
    }
}
