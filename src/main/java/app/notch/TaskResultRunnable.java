package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Main-thread half of a DelayedTask6: applies the connection update its work produced, while the
 * session's stateVersion still equals the one the task was started with.
 */
public final class TaskResultRunnable implements Runnable {
    public final DelayedTask6 task;
    public final long stateVersion;
    public final boolean wantShow;
    public final boolean restartStay;
    public final int stayDurationSeconds;

    public TaskResultRunnable(DelayedTask6 task, long stateVersion, boolean wantShow, boolean restartStay,
                              int stayDurationSeconds) {
        this.task = task;
        this.stateVersion = stateVersion;
        this.wantShow = wantShow;
        this.restartStay = restartStay;
        this.stayDurationSeconds = stayDurationSeconds;
    }

    @Override
    public final void run() {
        BluetoothSession session = task.owner;
        BluetoothSession.assertMainThread();
        if (session.pendingTask == task) {
            session.pendingTask = null;
        }
        // A later connection change or close() has bumped stateVersion: the result is stale.
        if (session.closed || session.stateVersion != stateVersion) {
            return;
        }
        Object value;
        try {
            value = task.get();
        } catch (ExecutionException | InterruptedException | CancellationException e) {
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            session.reportError(cause instanceof Exception ? (Exception) cause : new ExecutionException(cause));
            return;
        }
        BluetoothSession.applyUpdate(session, (BluetoothUpdate) value, wantShow, restartStay, stayDurationSeconds);
    }
}
