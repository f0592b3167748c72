/*
 * Adapts a CallCallback result into a ResultDispatcher call, with the path chosen by kind. Kind 0
 * forwards the result as Void and filters the exception. Every other kind casts the result to
 * Boolean, then forwards null and the exception unchanged.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ResultForwarder implements CallCallback {
    public final int kind;
    public final ResultDispatcher callback;

    public ResultForwarder(ResultDispatcher callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result, Exception exception) {
        switch (kind) {
            case 0:
                Void value = (Void) result;
                // An exception is kept only if it is a cancellation or one of the four listed
                // types. For example, an IllegalStateException reaches the dispatcher as a null
                // exception.
                if (exception != null && !(exception instanceof CancellationException)
                        && !(exception instanceof RequestException)
                        && !(exception instanceof InvalidStateException)
                        && !(exception instanceof UnboundStateException)
                        && !(exception instanceof WrappedException)) {
                    exception = null;
                }
                callback.onResult(value, exception);
                break;
            default:
                // The cast throws ClassCastException if the result is neither null nor a Boolean.
                Boolean accepted = (Boolean) result;
                callback.onResult(null, exception);
                break;
        }
    }
}
