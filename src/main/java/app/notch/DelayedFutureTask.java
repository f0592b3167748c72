/*
 * A FutureTask that, when it finishes, hands a follow-up runnable carrying time and consumer to a
 * main-thread Handler. FutureTask calls done() after normal completion, failure or cancellation,
 * and a cancelled task posts nothing.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class DelayedFutureTask extends FutureTask {
    public final int kind;
    public final Cancelable owner;
    public final long time;
    public final Consumer consumer;

    public DelayedFutureTask(Cancelable owner, Callable callable, long time, Consumer consumer, int kind) {
        super(callable);
        this.kind = kind;
        this.owner = owner;
        this.time = time;
        this.consumer = consumer;
    }

    @Override
    public final void done() {
        // Each kind casts owner to its own class (AppearanceRequest, MainThreadCancellable,
        // WeatherCallTask), so the owner passed in must match the kind.
        switch (kind) {
            case 0:
                if (!isCancelled()) {
                    AppearanceRequest request = (AppearanceRequest) this.owner;
                    Handler handler = (Handler) request.host.third;
                    Consumer dr = this.consumer;
                    long time = this.time;
                    // Posting with request as the token at the current uptime lets the handler
                    // drop this callback by that token before it runs.
                    handler.postAtTime(new ConsumerTask(this, time, dr, 0), request, SystemClock.uptimeMillis());
                }
                break;
            case 1:
                if (!isCancelled()) {
                    Handler handler = ((MainThreadCancellable) this.owner).handler;
                    Consumer dr2 = this.consumer;
                    long time = this.time;
                    handler.post(new CallErrorUpdate(this, time, dr2, 5));
                }
                break;
            default:
                if (!isCancelled()) {
                    Handler handler = ((WeatherCallTask) this.owner).session.mainHandler;
                    Consumer dr3 = this.consumer;
                    long time = this.time;
                    handler.post(new ConsumerTask2(this, time, dr3, 0));
                }
                break;
        }
    }
}
