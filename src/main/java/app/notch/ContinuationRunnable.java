package app.notch;

import java.util.function.Consumer;

/**
 * Kind 0 re-wraps itself as kind 1 and hands it to the VoIP continuation's runIfCurrent. Kind 1
 * delivers the future's result to the consumer; a failure fails the continuation.
 */
public final class ContinuationRunnable implements Runnable {
    public final DispatchingFutureTask future;
    public final Consumer consumer;
    public final int kind;

    public ContinuationRunnable(DispatchingFutureTask future, Consumer consumer, int kind) {
        this.future = future;
        this.consumer = consumer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VoipContinuation continuation = (VoipContinuation) future.owner;
        if (kind == 0) {
            continuation.runIfCurrent(new ContinuationRunnable(future, consumer, 1));
            return;
        }
        try {
            consumer.accept(future.get());
        } catch (Exception error) {
            continuation.fail(error);
        }
    }
}
