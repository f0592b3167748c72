/*
 * Producer that turns a fixed deadline on the elapsed-realtime clock into countdown text each time
 * acquire is called, and writes the result into the owner's shared state. The constructor decides
 * the mode by argument order: passing the deadline before the producer gives mode 1, and the
 * reverse order gives mode 0.
 */
package app.notch;

import android.os.SystemClock;

import java.util.concurrent.CancellationException;

public final class CountdownTimer implements Producer {
    public final MainThreadSubscriber producer;
    public final TimerController owner;
    public final long deadlineMillis;
    public final int mode;

    public CountdownTimer(TimerController owner, long deadline, MainThreadSubscriber producer) {
        this.mode = 1;
        this.owner = owner;
        this.deadlineMillis = deadline;
        this.producer = producer;
    }

    public CountdownTimer(TimerController owner, MainThreadSubscriber producer, long deadline) {
        this.mode = 0;
        this.owner = owner;
        this.producer = producer;
        this.deadlineMillis = deadline;
    }

    @Override
    public final Object acquire() {
        switch (mode) {
            case 0: {
                if (!producer.isActive()) throw new CancellationException("Timer remaining producer retired");
                long nowMillis = SystemClock.elapsedRealtime();
                // The remaining time is clamped so that remainingMillis is never negative. For
                // example, a deadline of 5000 at now 6000 stores 0 and returns null.
                long remaining = Math.max(0L, deadlineMillis - nowMillis);
                this.owner.state.remainingMillis = remaining;
                return remaining <= 0L ? null : TimerController.formatDuration(remaining, "%02d:%02d:%02d");
            }
            default: {
                long nowMillis = SystemClock.elapsedRealtime();
                long remaining = deadlineMillis - nowMillis;
                // Expiry is checked before the producer, so an expired timer returns null even if
                // its producer has retired. This mode updates displayText only, never
                // remainingMillis.
                if (remaining <= 0L) return null;
                String value = TimerController.formatDuration(remaining, "%d:%02d:%02d");
                if (!producer.isActive()) throw new CancellationException("Timer when producer retired");
                this.owner.state.displayText = value;
                return value;
            }
        }
    }
}
