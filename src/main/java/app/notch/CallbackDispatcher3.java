package app.notch;

import java.util.concurrent.CancellationException;

/**
 * A result callback whose kind picks the target's class: dismiss results log their failure, the
 * transition kinds finish their transition, and the forwarding kinds pass the result on.
 */
public final class CallbackDispatcher3 implements ResultCallback12 {
    public final Object target;
    public final int kind;

    public CallbackDispatcher3(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        switch (kind) {
            case 1: {
                // The other face's dismiss ended; only a real failure is worth a log line.
                if (error != null && !(error instanceof CancellationException)) {
                    SceneSession session = ((CallOverlay) target).host.settings;
                    ((IslandContext) session.target).logActionFailure(error);
                }
                return;
            }
            case 2: {
                if (error != null && !(error instanceof CancellationException)) {
                    SceneSession session = ((StandbyClockController) target).host;
                    ((IslandContext) session.target).logActionFailure(error);
                }
                return;
            }
            case 3:
                // The expand animation ended: the transition completes with its outcome.
                ((TransitionSession) target).complete(error);
                return;
            case 5:
                ((NotchTransitionController) target).complete(error);
                return;
            case 6:
                ((ResultDispatcher) target).onResult(value, error);
                return;
            case 7:
                ((IslandTransitionSession) target).completeWith(error);
                return;
            case 8:
                ((CallbackDispatcher2) target).onResult(value, error);
                return;
            default:
                throw new IllegalStateException("Unknown callback kind " + kind);
        }
    }
}
