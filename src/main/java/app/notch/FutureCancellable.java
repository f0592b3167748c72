/*
 * Adapts a FutureTask to Cancelable: for both values of kind, cancel asks the task to stop without
 * interrupting a thread that is already running it.
 */
package app.notch;

import java.util.concurrent.FutureTask;

public final class FutureCancellable implements Cancelable {
    public final int kind;
    public final FutureTask task;

    public FutureCancellable(FutureTask task, int kind) {
        super();
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void cancel() {
        if(this.kind != 0) {
            this.task.cancel(false);
            return;
        }

        this.task.cancel(false);
    }
}
