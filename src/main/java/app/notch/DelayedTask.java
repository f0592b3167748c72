/*
 * Kind 0 turns the torch on, but only when flash is available, animation isn't suppressed and the
 * expanded FLASH slot's visibility is 0; any other kind hides it unconditionally.
 */
package app.notch;

/** Runnable that performs one of two {@link TorchController} actions, chosen by kind. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final TorchController target;

    public DelayedTask(TorchController target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                if (target.isFlashAvailable()
                        && !target.suppressAnimation
                        && target.host.state.expandedSlot(LayoutType.FLASH).visibility == 0) {
                    target.turnOn();
                }
                return;
            // Every non-zero kind lands here.
            default:
                target.hide();
                return;
        }
    }
}
