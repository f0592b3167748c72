/*
 * Holds a cancellation outcome and its optional exception. Two shared instances exist only when
 * FutureBase.cancellationCauses is false.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CancellationResult {
    public static CancellationResult uncancelled;
    public static CancellationResult cancelled;

    static {
        // When causes are recorded, both shared instances are left null.
        if (FutureBase.cancellationCauses) {
            uncancelled = null;
            cancelled = null;
        } else {
            uncancelled = new CancellationResult(false, (CancellationException)null);
            cancelled = new CancellationResult(true, (CancellationException)null);
        }

    }

    public final CancellationException exception;

    public CancellationResult(boolean cancelled, CancellationException exception) {
        this.exception = exception;
    }

}
