package app.notch;

import java.util.function.Consumer;

/**
 * Kind 0 re-wraps itself as kind 1 and hands it to the transition controller's runIfCurrent. Kind
 * 1 delivers the future's result to the consumer; a failure fails the controller.
 */
public final class DeferredRunnable implements Runnable {
    public final DispatchingFutureTask future;
    public final Consumer consumer;
    public final int kind;

    public DeferredRunnable(DispatchingFutureTask future, Consumer consumer, int kind) {
        this.future = future;
        this.consumer = consumer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NotchTransitionController controller = (NotchTransitionController) future.owner;
        if (kind == 0) {
            controller.runIfCurrent(new DeferredRunnable(future, consumer, 1));
            return;
        }
        try {
            consumer.accept(future.get());
        } catch (Exception error) {
            controller.fail(error);
        }
    }
}
