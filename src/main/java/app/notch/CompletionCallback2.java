/*
 * Passes the result of an asynchronous call back to a ChargingWindowOwner, but only while the
 * owner is active and its generation still equals the request id captured at construction, so
 * results from superseded requests are dropped. Mode 1 also clears the owner's charging task, then
 * either reports the error or calls onSourceOpening on success. Every other mode only reports
 * errors that are not cancellations.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CompletionCallback2 implements CallCallback {
    public final int mode;
    public final ChargingWindowOwner owner;
    /**
     * Generation snapshot from construction time; a mismatch with owner.generation means a newer
     * request replaced this one.
     */
    public final long requestId;

    @Override
    public final void onResult(Object obj, Exception exc) {
        switch (this.mode) {
            case 0: {
                ChargingWindowOwner owner = this.owner;
                if (owner.isActive() && this.requestId == owner.generation && exc != null && !(exc instanceof CancellationException)) {
                    owner.reportError(exc);
                    return;
                }
                return;
            }
            case 1: {
                ChargingWindowOwner owner = this.owner;
                if (owner.isActive() && this.requestId == owner.generation) {
                    // Cleared on both the error and success paths, so a finished task never stays
                    // stored on the owner.
                    owner.chargingTask = null;
                    // Unlike the other modes, a CancellationException is reported here as well.
                    if (exc != null) {
                        owner.reportError(exc);
                        return;
                    } else {
                        owner.onSourceOpening();
                        return;
                    }
                }
                return;
            }
            default: {
                ChargingWindowOwner owner = this.owner;
                if (owner.isActive() && this.requestId == owner.generation && exc != null && !(exc instanceof CancellationException)) {
                    owner.reportError(exc);
                    return;
                }
                return;
            }
        }
    }

    public CompletionCallback2(ChargingWindowOwner owner, long requestId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
    }
}
