package app.notch;

import android.os.SystemClock;

import java.util.concurrent.CancellationException;

/**
 * Waits, on the task set's handler, for the resident accessibility service to be installed:
 * answers TRUE once it is, FALSE when 8 s pass without it, and a CancellationException when the
 * request or the task set goes away first. Checks every 100 ms.
 */
public final class ServiceTimeoutTask implements Cancelable, Runnable {
    static final long CHECK_INTERVAL_MS = 100L;
    static final long TIMEOUT_MS = 8_000L;

    public final PendingTaskSet owner;
    public final MainThreadSubscriber request;
    public final ResultDispatcher component;
    public final long deadline = SystemClock.elapsedRealtime() + TIMEOUT_MS;
    public boolean finished;

    public ServiceTimeoutTask(PendingTaskSet owner, MainThreadSubscriber request, ResultDispatcher component) {
        this.owner = owner;
        this.request = request;
        this.component = component;
    }

    public void scheduleTimeout() {
        if (!owner.handler.postDelayed(this, CHECK_INTERVAL_MS)) {
            finish(null, new IllegalStateException("Service wait post rejected"));
        }
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        if (owner.closed || !request.isActive()) {
            finish(null, new CancellationException("Service wait retired"));
        } else if (owner.owner.hasAccessibilityFlag()) {
            finish(Boolean.TRUE, null);
        } else if (SystemClock.elapsedRealtime() >= deadline) {
            finish(Boolean.FALSE, null);
        } else {
            scheduleTimeout();
        }
    }

    private void finish(Boolean value, Exception error) {
        if (finished) {
            return;
        }
        finished = true;
        owner.handler.removeCallbacks(this);
        component.onResult(value, error);
    }

    @Override
    public void cancel() {
        finish(null, new CancellationException("Service wait cancelled"));
    }
}
