/*
 * One-shot completion callback for a VoIP source, run on the main thread. A second onResult
 * throws. A failure goes to the manager's errorHandler only while the session is active and the
 * error is not a cancellation, and postTask is then not posted. On success, an active session is
 * passed to the handler when it is a CallListener, and postTask is posted to the main handler in
 * every success case.
 */
package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VoipCompletionCallback implements ResultCallback12 {
    public final VoipManager voipManager;
    /**
     * compareAndSet from false to true lets only the first onResult get past the guard, even
     * across threads.
     */
    public final AtomicBoolean invoked;
    public final CallEvent session;
    public final CallHandler handler;
    public final PostTask postTask;

    public VoipCompletionCallback(VoipManager voipManager, AtomicBoolean atomicBoolean, CallEvent callState, CallHandler callHandler, PostTask postTask) {
        this.voipManager = voipManager;
        this.invoked = atomicBoolean;
        this.session = callState;
        this.handler = callHandler;
        this.postTask = postTask;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        // The result is cast to Void and not used further.
        Void result = (Void) obj;
        VoipManager voipManager = this.voipManager;
        // Called before any state is touched, so the thread check comes first.
        VoipManager.ensureMainThread();
        if (!invoked.compareAndSet(false, true)) {
            throw new IllegalStateException("VoIP source Unit returned twice");
        }
        CallEvent callState = this.session;
        if (exc != null) {
            // Cancellations are dropped silently, as are errors that arrive after the session
            // stopped being active.
            if (callState.isActive() && !(exc instanceof CancellationException)) {
                voipManager.errorHandler.accept(exc);
                return;
            }
            return;
        }
        if (callState.isActive()) {
            CallHandler voipProvider = this.handler;
            if (voipProvider instanceof CallListener) {
                ((CallListener) voipProvider).onCallEvent(callState);
            }
        }
        voipManager.mainHandler.post(this.postTask);
    }
}
