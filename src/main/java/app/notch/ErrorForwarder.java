/*
 * Adapts a CallCallback to a ResultCallback12. Every kind takes the same path, passing null and
 * the received error, so kind does not change the outcome.
 */
package app.notch;

// Forwards only the error to the delegate; the result value is dropped.
public final class ErrorForwarder
        implements CallCallback {

    public final int kind;
    public final ResultCallback12 delegate;

    public ErrorForwarder(ResultCallback12 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void onResult(
            Object value,
            Exception error) {

        // value must be a Boolean or null; any other type throws ClassCastException before the
        // delegate is called.
        Boolean result = (Boolean) value;

        switch (this.kind) {

            case 0:

                delegate.onResult(null, error);
                break;

            case 1:

                delegate.onResult(null, error);
                break;

            case 2:

                delegate.onResult(null, error);
                break;

            default:

                delegate.onResult(null, error);
                break;
        }
    }
}
