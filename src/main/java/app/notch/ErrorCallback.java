/*
 * Receives a value and an exception as a ResultCallback12. The value is never read, and both kinds
 * behave the same: they read the exception's message and the logger's class only when an exception
 * is present.
 */
package app.notch;

public final class ErrorCallback implements ResultCallback12 {
    public final int kind;
    public final ScreenLifecycle logger;

    public ErrorCallback(ScreenLifecycle screenLifecycle, int kind) {
        this.kind = kind;
        this.logger = screenLifecycle;
    }

    @Override
    public final void onResult(Object value, Exception exc) {
        switch (this.kind) {
            case 0:
                if (exc != null) {
                    exc.getMessage();
                    this.logger.getClass();
                    return;
                }
                return;
            default:
                if (exc != null) {
                    exc.getMessage();
                    this.logger.getClass();
                    return;
                }
                return;
        }
    }
}
