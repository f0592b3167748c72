/*
 * Wraps a Callable2 in a FutureTask. When the task completes, it hands itself, its stored delay,
 * its flags and its priority to the owning session's main handler as a TaskResultRunnable.
 */
package app.notch;

import android.os.Handler;

import java.util.concurrent.FutureTask;

public final class DelayedTask6 extends FutureTask {

    public final BluetoothSession owner;
    public final long delayMillis;
    public final boolean resetFlag;
    public final boolean alarmFlag;
    public final int priority;

    @Override
    public final void done() {
        // A cancelled task posts nothing, so the result runnable runs only for tasks that finished
        // normally or threw.
        if (isCancelled()) {
            return;
        }
        Handler handler = owner.mainHandler;
        boolean z = alarmFlag;
        int i = priority;
        long millis = delayMillis;
        boolean z2 = resetFlag;
        handler.post(new TaskResultRunnable(this, millis, z2, z, i));
    }

    public DelayedTask6(BluetoothSession owner, Callable2 callable, long delayMillis, boolean resetFlag, boolean alarmFlag, int priority) {
        super(callable);
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.resetFlag = resetFlag;
        this.alarmFlag = alarmFlag;
        this.priority = priority;
    }
}
