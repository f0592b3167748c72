/*
 * Schedules the next step of a PreDrawScheduler cycle, subtracting the time already spent since
 * startTime so that the total wait matches the intended delay. A run whose token is no longer
 * current schedules nothing, and any exception is handed to fail with that token.
 */
package app.notch;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class DelayedScheduleTask implements Runnable {
    public final long delayMillis;
    public final DispatchTask3 callback;
    public final PreDrawScheduler owner;
    public final long startTime;
    public final long token;

    public DelayedScheduleTask(PreDrawScheduler preDrawScheduler, long delayMillis, long token, DispatchTask3 callback, long startTime) {
        this.owner = preDrawScheduler;
        this.delayMillis = delayMillis;
        this.token = token;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        PreDrawScheduler preDrawScheduler = owner;
        long delay = delayMillis;
        long token = this.token;
        DispatchTask3 callback = this.callback;
        long startTime = this.startTime;
        try {
            // A negative delayMillis means use the layout's auto-disappear duration, floored at 0.
            long remaining = delay >= 0 ? delay : Math.max(0L, preDrawScheduler.layout.getAutoNotchDisappearDuration());
            synchronized (preDrawScheduler.lock) {
                if (preDrawScheduler.isCurrent(token)) {
                    // Example: remaining 3000 ms, started 1200 ms ago, schedules in 1800 ms;
                    // started 5000 ms ago, it schedules in 0 ms. The token check and the future
                    // store happen under one lock, so no other holder of that lock runs between
                    // them.
                    preDrawScheduler.delayedFuture = preDrawScheduler.owner.executor.schedule(new CallErrorUpdate(preDrawScheduler, token, callback, 9), Math.max(0L, remaining - (SystemClock.elapsedRealtime() - startTime)), TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            preDrawScheduler.fail(e, token);
        }
    }
}
