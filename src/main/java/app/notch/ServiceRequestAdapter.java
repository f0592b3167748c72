/*
 * Call factory that starts a call motion on the host's overlay controller for its stored layout
 * type. Kind 0 goes through one start method. Any other kind starts the call directly and hands a
 * cache step to the session.
 */
package app.notch;

public final class ServiceRequestAdapter implements CallFactory {
    public final int kind;
    public final CallOverlayController host;
    public final CallLayoutType request;

    public ServiceRequestAdapter(CallOverlayController callOverlayController, CallLayoutType callLayoutType, int i) {
        this.kind = i;
        this.host = callOverlayController;
        this.request = callLayoutType;
    }

    @Override
    public final Cancelable createCall(CallbackDispatcher2 dispatcher) {
        switch (this.kind) {
            case 0:
                return this.host.overlayController.startCallMotionOf(this.request, dispatcher);
            default:
                ArtworkMotionController artworkMotionController = this.host.overlayController;
                CallLayoutType callLayoutType = this.request;
                artworkMotionController.getClass();
                // The main-thread requirement is checked before the session starts.
                ArtworkMotionController.requireMainForCallMotion();
                IslandTransitionSession startCallByEvent = artworkMotionController.startCall(callLayoutType, true, dispatcher);
                // The cache runner goes to the session's run-if-current hook, and the same session
                // is returned as the cancelable call.
                startCallByEvent.runIfCurrent(new CallCacheRunner(artworkMotionController, startCallByEvent, callLayoutType));
                return startCallByEvent;
        }
    }
}
