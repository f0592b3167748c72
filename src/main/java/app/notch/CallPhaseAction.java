package app.notch;

/**
 * The allowed step of a VoIP continuation on the call overlay's motion controller: kind 0
 * collapses the call layout (startCallMotionOf), kind 1 brings the requested phase's layout up
 * (an expanding session run by CallCacheRunner's state-first mode). The continuation ends with
 * the session's answer and can cancel it meanwhile.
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
        ArtworkMotionController motion = owner.overlayController;
        // fail(null) ends the continuation without an error.
        ResultCallback12 done = (value, error) -> continuation.fail(error);
        IslandTransitionSession session;
        if (kind == 0) {
            session = motion.startCallMotionOf(layoutType, done);
        } else {
            ArtworkMotionController.requireMainForCallMotion();
            session = motion.startCall(layoutType, true, done);
            session.runIfCurrent(new CallCacheRunner(motion, session, layoutType));
        }
        if (continuation.isCurrent()) {
            continuation.children.add(session);
        }
    }
}
