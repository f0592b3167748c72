/*
 * Runnable that, when run, hands its stored exception to the request's finish method, so a failure
 * can be delivered later from wherever the task is run.
 */
package app.notch;

public final class ErrorDelivery implements Runnable {

    public final IconLoadRequest callback;
    public final Exception error;
    public final int kind;

    public ErrorDelivery(IconLoadRequest callback, Exception error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // Both branches call finish with the same error, so the kind value does not change the
        // outcome.
        switch (kind) {
            case 0:
                callback.finish(error);
                break;
            default:
                callback.finish(error);
                break;
        }
    }
}
