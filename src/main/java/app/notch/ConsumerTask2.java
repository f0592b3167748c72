/*
 * Delivers a DelayedFutureTask's result to a consumer in two steps. Kind 0 hands a kind-1 copy of
 * itself to the WeatherCallTask owner's runGuarded, and kind 1 does the delivery. The owner's
 * generation works as a token, so only the task whose version matches it delivers.
 */
package app.notch;

import java.util.function.Consumer;

public final class ConsumerTask2 implements Runnable {

    public final DelayedFutureTask source;
    public final Consumer consumer;
    public final long version;
    public final int kind;

    public ConsumerTask2(DelayedFutureTask source, long version, Consumer consumer, int kind) {
        this.kind = kind;
        this.source = source;
        this.version = version;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DelayedFutureTask source = this.source;
                ((WeatherCallTask) source.owner).runGuarded(new ConsumerTask2(source, this.version, this.consumer, 1));
                break;
            }
            default: {
                Consumer consumer = this.consumer;
                DelayedFutureTask source = this.source;
                WeatherCallTask owner = (WeatherCallTask) source.owner;
                // A mismatched version makes the task stale, and it does nothing. On a match,
                // generation is bumped (for example from 3 to 4), so any other task still holding
                // 3 is stale. Exceptions from get or the consumer go to owner.finish.
                if (this.version == owner.generation) {
                    owner.generation++;
                    owner.pendingCall = null;
                    try {
                        consumer.accept(source.get());
                    } catch (Exception e) {
                        owner.finish(e);
                    }
                }
                break;
            }
        }
    }
}
