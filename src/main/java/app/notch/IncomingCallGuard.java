/*
 * Cancelable guard for an incoming-call gesture. The constructor records the context's current
 * CallOverlayController and, after the main-thread check, its active call; isStillValid later
 * confirms that none of this has changed. cancel sets a flag and cancels any attached
 * VoipContinuation.
 */
package app.notch;

public final class IncomingCallGuard implements Cancelable {

    public final AuthorityNode host;

    public final GestureSnapshot guard;

    public final CallOverlayController currentCall;

    public final CallEvent callState;

    public VoipContinuation cancellable;

    public boolean cancelled;

    public boolean handled;

    public IncomingCallGuard(AuthorityNode host,
                           GestureSnapshot guard) {
        this.host = host;
        CallOverlayController owner = ((IslandContext) host.first).contentOwner;
        this.currentCall = owner;
        CallEvent state = null;
        if (owner != null) {
            CallOverlayController.requireMainThread();
            state = owner.activeCall;
        }
        this.callState = state;
        this.guard = guard;
    }

    public final boolean isStillValid() {
        if (!this.cancelled && this.guard.isActiveTarget()) {
            CallOverlayController owner = this.currentCall;
            if (owner != null && ((IslandContext) this.host.first).contentOwner == owner && owner.isCurrent(this.callState)) {
                // The guard's function must be OtherIncomingCall exactly when the controller is in
                // the INCOMING phase; a mismatch either way makes the guard stale.
                return (this.guard.dynamicFunction == IslandType.OtherIncomingCall)
                        == (this.currentCall.phase == VoipState.INCOMING);
            }
        }
        return false;
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        VoipContinuation token = this.cancellable;
        if (token != null) {
            token.cancel();
            // The token is cleared after its cancel, so a second cancel does not cancel it again.
            this.cancellable = null;
        }
    }
}
