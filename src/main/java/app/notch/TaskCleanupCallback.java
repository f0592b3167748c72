/*
 * Completion callback that removes tasks[0] from a SpecialClockManager's collections: runningTasks
 * for kind 0 and finishedTasks for any other kind. Failures other than cancellation go to the
 * host's reportError.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class TaskCleanupCallback implements ResultCallback12 {
    public final int kind;
    public final MainThreadSubscriber[] tasks;
    public final SpecialClockManager owner;
    public TaskCleanupCallback(SpecialClockManager payload, MainThreadSubscriber[] packet, int token) {
        kind = token;
        owner = payload;
        tasks = packet;
    }

    @Override
    public void onResult(Object item, Exception exception) {
        switch (kind) {
            case 0 -> {
                // Removal happens before the error check, so the task is dropped from the
                // collection whether it succeeded, failed or was cancelled.
                SpecialClockManager owner = this.owner;owner.runningTasks.remove(tasks[0]);
                if(exception!=null&&!(exception instanceof CancellationException))owner.host.reportError(exception);
            }
            default -> {
                SpecialClockManager owner = this.owner;owner.finishedTasks.remove(tasks[0]);
                if(exception!=null&&!(exception instanceof CancellationException))owner.host.reportError(exception);
            }
        }
    }
}
