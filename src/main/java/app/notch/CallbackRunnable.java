/*
 * Runs a callback for a DispatchingFutureTask in two hops. Kind 0 hands a kind-1 copy to the
 * owning IslandTransitionSession's runIfCurrent. Every other kind passes future.get() to the
 * consumer, and any exception from get or accept goes to the session's reportFailure instead of
 * leaving run.
 */
package app.notch;

import java.util.function.Consumer;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final DispatchingFutureTask future;
    public final Consumer consumer;

    public CallbackRunnable(DispatchingFutureTask future, Consumer consumer, int callbackKind) {
        this.kind = callbackKind;
        this.future = future;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // Only 0 selects the hand-off, so any other kind value, not just 1, takes the delivery
        // branch.
        switch (this.kind) {
            case 0:
            {
                DispatchingFutureTask future = this.future;
                CallbackRunnable nativeRunnable = new CallbackRunnable(future, this.consumer, 1);
                ((IslandTransitionSession) future.owner).runIfCurrent(nativeRunnable);
                return;
            }
            default:
            {
                Consumer consumer = this.consumer;
                DispatchingFutureTask future = this.future;
                try {
                    consumer.accept(future.get());
                } catch (Exception error) {
                    ((IslandTransitionSession) future.owner).reportFailure(error);
                }
                return;
            }
        }
    }
}
