/*
 * Aborts the target task with the exception whenever a result arrives with a non-null exception,
 * and does nothing on success; every mode value, including 1 to 3, takes this same path.
 */
package app.notch;

public final class ErrorForwardingCallback2 implements ResultCallback12 {
    public final int mode;
    public final CancellableTask2 target;

    public ErrorForwardingCallback2(CancellableTask2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onResult(Object result, Exception exception) {
        Void v = (Void) result;
        switch (mode) {
            case 1:
            case 2:
            case 3:
            default:
                if (exception != null) {
                    target.abort(exception);
                }
                break;
        }
    }
}
