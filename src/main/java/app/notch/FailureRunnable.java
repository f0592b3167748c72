/*
 * Reports a stored exception to a session through the owner's deliverResult, wrapped as an error
 * value.
 */
package app.notch;

/** Hands an exception to the session as an error result, with code 9 or 8 depending on the variant. */
public final class FailureRunnable implements Runnable {
    public final Exception extra;
    public final LocationRequester owner;
    public final OverlaySession task;
    public final int code;

    public FailureRunnable(LocationRequester serviceManager, OverlaySession originRunnable, Exception exc, int code) {
        this.code = code;
        this.owner = serviceManager;
        this.task = originRunnable;
        this.extra = exc;
    }

    @Override
    public final void run() {
        // Code 0 wraps the exception with 9; any other code, such as 1 or -1, falls to the default
        // and uses 8, with the same session and owner.
        switch (code) {
            case 0:
                ComplexColor errorCallback = ComplexColor.ofError(9, extra);
                OverlaySession callback = task;
                owner.deliverResult(callback, errorCallback);
                return;
            default:
                ComplexColor weatherResult = ComplexColor.ofError(8, extra);
                OverlaySession weatherCallback = task;
                owner.deliverResult(weatherCallback, weatherResult);
                return;
        }
    }
}
