/*
 * Cancelable handle for a request tied to a call session. At construction it captures the host's
 * NativeCallSession and a snapshot of that session's state. isSnapshotCurrent compares both
 * against the live session, and canRetry and canReload add a stop flag and a policy check on top.
 * cancel marks the handle, detaches it from the owner and cancels any pending call.
 */
package app.notch;

public final class RequestHandle implements Cancelable {
    public final NativeCallSession cachedSnapshot;
    public boolean cancelled;
    public boolean finished;
    public final AuthorityNode owner;
    public WeatherCallTask pendingCall;
    public final ParsedRecord snapshot;
    public final GestureSnapshot policy;
    public boolean stopped;

    public RequestHandle(AuthorityNode owner, GestureSnapshot policy) {
        this.owner = owner;
        IslandContext host = (IslandContext) owner.first;
        this.cachedSnapshot = host.callOwner;
        NativeCallSession session = this.cachedSnapshot;
        // With no session the snapshot stays null, so isSnapshotCurrent returns false for this
        // handle's whole life.
        this.snapshot = session == null ? null : session.snapshotState();
        this.policy = policy;
    }

    public final boolean canRetry() {
        if (!this.stopped && this.policy.isActiveTarget()) {
            return isSnapshotCurrent();
        }
        return false;
    }

    public final boolean isSnapshotCurrent() {
        if (this.cancelled || this.snapshot == null) {
            return false;
        }
        IslandContext host = (IslandContext) this.owner.first;
        NativeCallSession currentHandler = host.callOwner;
        // A replacement session fails this identity check even if its state is identical.
        if (this.cachedSnapshot != currentHandler || !currentHandler.isActive()) {
            return false;
        }
        ParsedRecord currentState = currentHandler.snapshotState();
        ParsedRecord savedState = this.snapshot;
        // The snapshot is current only if both times match and the call state is the same constant
        // and not CALL_ENDED.
        if (savedState.endTime == currentState.endTime && savedState.startTime == currentState.startTime) {
            CallState savedCallState = (CallState) savedState.state;
            CallState currentCallState = (CallState) currentState.state;
            if (savedCallState == currentCallState && currentCallState != CallState.CALL_ENDED) {
                return true;
            }
        }
        return false;
    }

    public final boolean canReload() {
        if (!this.stopped && this.policy.isAttachedAndValid()) {
            return isSnapshotCurrent();
        }
        return false;
    }

    @Override // app.notch.Cancelable
    public final void cancel() {
        AuthorityNode.requireMainThread();
        // Repeat calls return here, so the pending task is cancelled at most once.
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        WeatherCallTask task = this.pendingCall;
        this.pendingCall = null;
        Object obj = this.owner.third;

        // owner.third is cleared only while it still points at this handle, so a newer handle
        // stored there is kept.
        if (((RequestHandle) obj) == this) {
            this.owner.third = null;
        }
        if (task != null) {
            task.cancel();
        }
    }
}
