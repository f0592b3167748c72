package app.notch;

import java.util.Objects;

/**
 * Main-thread end of the CALL stage's screening: a notification seen as a call (or from a known
 * call package) gets a CALL child from the session's source launcher; any other moves the session
 * on to its next stage. A result from an older stage is dropped.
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
        if (!isCall && !callPackage) {
            session.advance();
            return;
        }
        try {
            TaskLauncher source = (TaskLauncher) ((ValueSupplier3) session.host.animatingViews).get();
            if (source == null) {
                throw new AppRuntimeException(NativeNotificationProducer.describeSource(NotificationType.CALL));
            }
            Cancelable child = Objects.requireNonNull(
                    source.createChild(NotificationType.CALL, session.request,
                            new FeatureFlagSupplier(session, 4), new ProgressListener2(session, stamp, 2)),
                    "actual source child cancellation");
            boolean attached;
            // Attached under the session lock, as advance() does; a session cancelled meanwhile
            // cancels the child at once.
            synchronized (session) {
                attached = session.active.get();
                if (attached) session.childCancellable = child;
            }
            if (!attached) child.cancel();
        } catch (Throwable throwable) {
            session.fail(NativeNotificationProducer.toException(throwable));
        }
    }
}
