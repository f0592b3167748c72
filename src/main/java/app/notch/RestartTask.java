package app.notch;

/**
 * Kind 1: after a reset of the call overlay (its pending work and motions cancelled), starts the
 * active call's transition over; nothing happens once the overlay no longer owns the service.
 */
public final class RestartTask implements Runnable {
    public final CallOverlayController controller;
    public final int kind;

    public RestartTask(CallOverlayController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (controller.isActive()) {
            controller.startTransition(false, false);
        }
    }
}
