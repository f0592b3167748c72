/*
 * Starts one of two subscriptions on the subscriber, and mode decides which step and consumer
 * kinds it uses. Mode 0 pairs step kind 0 with consumer kind 0, and every other mode pairs step
 * kind 2 with consumer kind 1. All of them share the same controller and subscriber.
 */
package app.notch;

public final class SequencedRunnable implements Runnable {
    public final int mode;
    public final StopwatchController controller;
    public final MainThreadSubscriber subscriber;

    public SequencedRunnable(StopwatchController controller, MainThreadSubscriber subscriber, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.subscriber = subscriber;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                subscriber.subscribeActual(new StopwatchStep(controller, subscriber, 0), new StopwatchConsumer(controller, subscriber, 0));
                return;
            default:
                subscriber.subscribeActual(new StopwatchStep(controller, subscriber, 2), new StopwatchConsumer(controller, subscriber, 1));
                return;
        }
    }
}
