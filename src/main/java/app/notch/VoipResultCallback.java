package app.notch;

import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Answer of the VoIP permission check started by VoipContinuation.start: an allowed call runs
 * onAllowed, a refused one onDenied, each only while the continuation is current and the packet and
 * its readiness still hold. An error, or an answer that went stale, fails the continuation.
 */
public final class VoipResultCallback implements ResultCallback12 {
    public final VoipContinuation continuation;
    public final Runnable onDenied;
    public final CallEvent packet;
    public final BooleanSupplier isReady;
    public final Runnable onAllowed;

    // canDismiss is false for every caller and changes nothing here.
    public VoipResultCallback(VoipContinuation continuation, Runnable onDenied, boolean canDismiss, CallEvent packet,
            BooleanSupplier isReady, Runnable onAllowed) {
        this.continuation = continuation;
        this.onDenied = onDenied;
        this.packet = packet;
        this.isReady = isReady;
        this.onAllowed = onAllowed;
    }

    @Override
    public void onResult(Object value, Exception error) {
        if (error != null) {
            this.continuation.fail(error);
            return;
        }
        boolean allowed;
        try {
            // A prompt answers with a continuation that is checked again here.
            allowed = Boolean.TRUE.equals(CallHandoff.resolve(value));
        } catch (CancellationException stale) {
            this.continuation.fail(stale);
            return;
        }
        if (!this.packet.isValid() || !this.isReady.getAsBoolean()) {
            this.continuation.fail(new CancellationException("VoIP packet is no longer current"));
            return;
        }
        this.continuation.runIfCurrent(allowed ? this.onAllowed : this.onDenied);
    }
}
