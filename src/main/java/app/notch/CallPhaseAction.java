package app.notch;

/**
 * The allowed step of a VoIP continuation: has the scene show the call's layout (kind 1, the
 * requested phase) or collapse it (kind 0); the continuation ends with the scene's answer.
 */
public final class CallPhaseAction implements Runnable {
    public final CallOverlayController owner;
    public final VoipContinuation continuation;
    public final CallLayoutType layoutType;
    public final int kind;

    public CallPhaseAction(CallOverlayController owner, VoipContinuation continuation, CallLayoutType layoutType, int kind) {
        this.owner = owner;
        this.continuation = continuation;
        this.layoutType = layoutType;
        this.kind = kind;
    }

    @Override
    public void run() {
        CallOverlayController.requireMainThread();
        // fail(null) ends the continuation without an error.
        owner.host.startCall(layoutType.label, kind == 1, (value, error) -> continuation.fail(error));
    }
}
