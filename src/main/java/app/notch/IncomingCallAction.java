package app.notch;

/**
 * The step of the VoIP incoming flow run after the small incoming page came in (DelayedCall 2):
 * the ringing page stays as it is, so the flow ends here and the continuation is settled without
 * an error, as the other flows' last steps (DispatchRunnable5) do.
 */
public final class IncomingCallAction implements Runnable {
    public final CallOverlayController controller;
    public final VoipContinuation continuation;
    public final CallEvent request;
    public final int kind;

    public IncomingCallAction(CallOverlayController controller, VoipContinuation continuation, CallEvent request, int kind) {
        this.controller = controller;
        this.continuation = continuation;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void run() {
        continuation.fail(null);
    }
}
