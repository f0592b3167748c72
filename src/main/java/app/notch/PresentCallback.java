package app.notch;

import java.util.concurrent.CancellationException;

/**
 * End of a posted notification's presentation: the delivery runnable runs (it runs at most once),
 * and a failure other than a cancellation is logged by the controller.
 */
public final class PresentCallback implements CallCallback {
    public final NotificationController controller;
    public final Runnable delivery;
    public final NotificationEntry entry;
    public final int kind;

    public PresentCallback(NotificationController controller, Runnable delivery, NotificationEntry entry, int kind) {
        this.controller = controller;
        this.delivery = delivery;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result, Exception error) {
        delivery.run();
        if (error != null && !(error instanceof CancellationException)) {
            controller.logFailure(error);
        }
    }
}
