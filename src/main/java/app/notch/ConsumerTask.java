/*
 * Delivers the result of a DelayedFutureTask to a Consumer in two hops: kind 0 reposts itself as
 * kind 1 through the owning AppearanceRequest's runIfAttached, and kind 1 hands over the result
 * only if its stamp still matches the request's generation.
 */
package app.notch;

import java.util.function.Consumer;

public final class ConsumerTask implements Runnable {
    public final int kind;
    public final Consumer consumer;
    public final DelayedFutureTask owner;
    public final long stamp;

    public ConsumerTask(DelayedFutureTask futureTask, long j, Consumer consumer2, int i) {
        this.kind = i;
        this.owner = futureTask;
        this.stamp = j;
        this.consumer = consumer2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DelayedFutureTask futureTask = this.owner;
                ((AppearanceRequest) futureTask.owner).runIfAttached(new ConsumerTask(futureTask, this.stamp, this.consumer, 1));
                return;
            default:
                Consumer consumer2 = this.consumer;
                DelayedFutureTask futureTask2 = this.owner;
                AppearanceRequest voiceRequest = (AppearanceRequest) futureTask2.owner;
                long j = voiceRequest.generation;
                long j2 = this.stamp;
                // A match consumes the generation: with stamp 5 and generation 5 the result is
                // delivered and generation becomes 6, so any other task stamped 5 later does
                // nothing. Errors from get() or accept() go to fail().
                if (j2 == j) {
                    voiceRequest.generation = j + 1;
                    voiceRequest.pendingTask = null;
                    try {
                        consumer2.accept(futureTask2.get());
                        return;
                    } catch (Exception exc) {
                        voiceRequest.fail(exc);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
