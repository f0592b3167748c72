package app.notch;

import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * A {@link FutureTask} that, once finished, hands its outcome to the supplied callbacks
 * through the owner's host instead of on the thread that ran the task.
 */
public final class NotifyingFutureTask extends FutureTask {
    public final NotificationDismissal owner;
    public final Consumer onSuccess;
    public final Consumer onFailure;

    public NotifyingFutureTask(NotificationDismissal owner, BluetoothResultHandler runnable,
            Consumer onSuccess, Consumer onFailure) {
        super(runnable);
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void done() {
        NotificationDismissController.runOnMain(owner.host,
                new DispatchTask7(this, onSuccess, onFailure, 3));
    }
}
