package app.notch;

import android.os.Looper;

/**
 * The cancel handle a DownloadIslandController hands out for one show or hide task. Kind 0 is a
 * hide task (the controller's secondaryTask), kinds 1 and 2 show tasks (its pendingTask). While
 * the task is still the controller's current one, cancelling it on the main thread also takes
 * down the presentation it started; otherwise only the task itself is cancelled.
 */
public final class CancelAction4 implements Cancelable {
    public final DownloadIslandController owner;
    public final CancellableTask2 task;
    public final int kind;

    public CancelAction4(DownloadIslandController owner, CancellableTask2 task, int kind) {
        this.owner = owner;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void cancel() {
        boolean current = kind == 0 ? owner.secondaryTask == task : owner.pendingTask == task;
        if (current && Looper.myLooper() == Looper.getMainLooper()) {
            owner.resetTasks();
        } else {
            task.cancel();
        }
    }
}
