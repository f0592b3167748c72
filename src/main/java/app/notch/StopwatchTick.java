package app.notch;

/**
 * One second of the stopwatch lap timer: advances the shared seconds cell and formats it again
 * (MultiActionAdapter kind 6), handing the text to DispatchConsumer kind 24, which shows it and
 * schedules the next tick.
 */
public final class StopwatchTick implements Runnable {
    public final StopwatchController stopwatch;
    public final int[] seconds;
    public final MainThreadSubscriber subscriber;
    public final int kind;

    public StopwatchTick(StopwatchController stopwatch, int[] seconds, MainThreadSubscriber subscriber, int kind) {
        this.stopwatch = stopwatch;
        this.seconds = seconds;
        this.subscriber = subscriber;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.seconds[0]++;
        this.subscriber.submitToExecutor(new MultiActionAdapter(this.seconds, 6),
                new DispatchConsumer(this.stopwatch, this.subscriber, this.seconds, 24));
    }
}
