/*
 * Reports cancellation to a result callback by calling onResult with a null result and the stored
 * exception; both kind branches do the same thing.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CancelRunnable2 implements Runnable {
    public final int kind;
    public final ResultCallback12 target;
    public final CancellationException exception;

    public CancelRunnable2(ResultCallback12 target, CancellationException exception, int kind) {
        this.kind = kind;
        this.target = target;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.onResult(null, exception);
                return;
            default:
                target.onResult(null, exception);
        }
    }
}
