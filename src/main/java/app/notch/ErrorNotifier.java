/*
 * Runnable that hands a stored exception to a ServiceTask's fail method when run; both kind values
 * take the same path, so kind does not change the outcome.
 */
package app.notch;

public final class ErrorNotifier implements Runnable {
    public final int kind;
    public final Exception error;
    public final ServiceTask listener;

    public ErrorNotifier(ServiceTask serviceTask, Exception exc, int kind) {
        this.kind = kind;
        this.listener = serviceTask;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.listener.fail(this.error);
                return;
            default:
                this.listener.fail(this.error);
                return;
        }
    }
}
