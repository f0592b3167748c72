package app.notch;

/**
 * Main-thread end of the CALL stage's screening: the session moves on to its next stage (the
 * island of a call comes from the call overlay's VoIP source). A result from an older stage is
 * dropped.
 */
public final class CallScreeningRunnable implements Runnable {
    public final CallSession session;
    public final long stamp;
    public final boolean isCall;
    public final boolean callPackage;

    public CallScreeningRunnable(CallSession session, long stamp, boolean isCall, boolean callPackage) {
        this.session = session;
        this.stamp = stamp;
        this.isCall = isCall;
        this.callPackage = callPackage;
    }

    @Override
    public final void run() {
        CallSession session = this.session;
        if (stamp != session.sequence) {
            return;
        }
        if (!session.isLive()) {
            session.cancel();
            return;
        }
        // The island of a call comes from the call overlay's VoIP source, which follows the
        // notification listener itself; the session goes on with its next stage.
        session.advance();
    }
}
