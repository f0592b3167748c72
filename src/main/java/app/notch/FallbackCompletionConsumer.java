/*
 * Consumer that finishes a GuardedTask for its ChargingNotchController once a Boolean result
 * arrives, with the mode fixed at construction choosing the path. Mode 0 either waits for the next
 * draw of the controller's root or, if the controller is not listed, records an idle state and
 * fails the task with no error. Any other mode always fails the task, and the error depends on
 * whether the controller is still listed.
 */
package app.notch;

import java.util.function.Consumer;

public final class FallbackCompletionConsumer implements Consumer {
    public final int mode;
    public final GuardedTask owner;
    public final String tag;

    public FallbackCompletionConsumer(GuardedTask guardedTask, String tag, int mode) {
        this.mode = mode;
        this.owner = guardedTask;
        this.tag = tag;
    }

    @Override
    public final void accept(Object obj) {
        int currentMode = this.mode;
        Boolean bool = (Boolean) obj;
        switch (currentMode) {
            case 0:
                GuardedTask guardedTask = this.owner;
                ChargingNotchController chargingNotchController = guardedTask.owner;
                boolean listed = chargingNotchController.isListed();
                String tag = this.tag;
                if (listed) {
                    // The listener is stored on the task before it is registered, and the root is
                    // invalidated so a pre-draw pass, and with it the listener, comes soon.
                    guardedTask.preDrawListener = new DrawWhenReadyListener(guardedTask, tag);
                    IslandContext host = chargingNotchController.host;
                    chargingNotchController.root.getViewTreeObserver().addOnPreDrawListener(guardedTask.preDrawListener);
                    chargingNotchController.root.invalidate();
                } else {
                    chargingNotchController.state = "idle:".concat(tag);
                    guardedTask.fail(null);
                }
                break;
            default:
                GuardedTask guardedTask2 = this.owner;
                ChargingNotchController chargingNotchController2 = guardedTask2.owner;
                if (chargingNotchController2.isListed()) {
                    guardedTask2.fail(new IllegalStateException("Charging fallback still has actual scroller member"));
                } else {
                    // The state string is the tag prefixed with the outcome: tag "x" gives
                    // "fallback-cleaned:x".
                    chargingNotchController2.state = "fallback-cleaned:" + this.tag;
                    guardedTask2.fail(new IllegalStateException("Native charging hide continuation exceeded 1800ms; actual fallback cleaned queue"));
                }
                break;
        }
    }
}
