/*
 * Tracks one pending wake request whose callback fires at most once. fail and cancel run on the
 * main thread. fail takes the callback under the instance lock and clears it, so a later call
 * finds null and returns. It then removes both timeout runnables, drops the request from the
 * owner's pending sessions and reports the error. cancel first interrupts the task if one is set,
 * then fails with a CancellationException.
 */
package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

public final class WakeRequest implements Cancelable {

    public final NotificationPlatform owner;

    public final DelayedRunnable timeoutRunnable;

    /**
     * Non-null until the first fail; clearing it makes later fail and cancel calls report nothing.
     */
    public ResultCallback12 callback;

    public FutureTask task;

    public MultiActionRunnable timeoutTask;

    public WakeRequest(NotificationPlatform owner, ResultCallback12 callback) {

        this.owner = owner;

        timeoutRunnable =
                new DelayedRunnable(
                        this,
                        0
                );

        this.callback = callback;
    }

    public void fail(Exception error) {

        NotificationPlatform.checkMainThread();

        ResultCallback12 callback;

        synchronized (this) {

            callback = this.callback;

            this.callback = null;
        }

        if (callback == null) {
            return;
        }

        owner.mainHandler.removeCallbacks(
                timeoutRunnable);

        MultiActionRunnable deviceTask =
                timeoutTask;

        if (deviceTask != null) {

            owner.mainHandler.removeCallbacks(
                    deviceTask
            );
        }

        owner.pendingSessions.remove(this);

        callback.onResult(null, error);
    }

    @Override
    public void cancel() {

        NotificationPlatform.checkMainThread();

        FutureTask task = this.task;

        if (task != null) {
            task.cancel(true);
        }

        fail(new CancellationException(
                "Wake request cancelled"
        ));
    }
}
