/*
 * Runnable over a CancelableTask. Mode 0 only calls schedule. Any other mode runs the task's
 * action unless the task is cancelled or its owner is inactive.
 */
package app.notch;

import java.util.ArrayList;

public final class UpdateTask implements Runnable {
    public final int mode;
    public final CancelableTask task;

    public UpdateTask(CancelableTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                task.schedule();
                break;
            default:
                CancelableTask task = this.task;
                if (task.cancelled || !task.owner.isActive()) {
                    return;
                }
                // started is set before the action runs. A task that has already finished is first
                // removed from its owner's list and loses its pending future.
                task.started = true;
                if (task.finished) {
                    ((ArrayList) task.owner.interactionsOrRotationOffOrNotification).remove(task);
                    task.pendingFuture = null;
                }
                Runnable action = task.action;
                if (action != null) {
                    action.run();
                }
                break;
        }
    }
}
