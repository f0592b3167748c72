/*
 * Drives a call overlay controller from a posted task. Kind 0 must run on the main thread and does
 * nothing once the controller is closed. Otherwise it resets, clears the active call, key and id,
 * cancels pending window work and sets the phase to UNKNOWN. Any other kind collapses the
 * incoming-call layout.
 */
package app.notch;

public final class StateResetRunnable implements Runnable {
    public final int kind;
    public final CallOverlayController owner;

    public StateResetRunnable(CallOverlayController callOverlayController, int i) {
        this.kind = i;
        this.owner = callOverlayController;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CallOverlayController callOverlayController = this.owner;
        switch (i) {
            case 0:
                callOverlayController.getClass();
                CallOverlayController.requireMainThread();
                if (!callOverlayController.closed) {
                    callOverlayController.reset();
                    callOverlayController.activeCall = null;
                    callOverlayController.activeKey = null;
                    callOverlayController.windowController.cancelPending();
                    callOverlayController.phase = VoipState.UNKNOWN;
                    callOverlayController.activeId = 0;
                    callOverlayController.activeKeyValue = null;
                    // The overlay is dismissed only when a gesture controller exists and the page
                    // manager reports an overlay shown.
                    if (callOverlayController.gestureController != null && NotchPageManager.isOverlayShown()) {
                        callOverlayController.dismissWith(new ErrorForwardingCallback(callOverlayController, 1));
                    }
                }
                break;
            default:
                callOverlayController.collapse(CallLayoutType.INCOMING);
                break;
        }
    }
}
