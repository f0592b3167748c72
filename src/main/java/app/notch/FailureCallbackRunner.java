/*
 * Reports a failure to a binding host from a Runnable, completing it with Boolean.FALSE and the
 * stored exception. Every kind takes the same path, so kind does not change the outcome.
 */
package app.notch;

public final class FailureCallbackRunner implements Runnable {
    public final int kind;
    public final BindingHost callback;
    public final Exception error;

    public FailureCallbackRunner(BindingHost bindingHost, Exception exc, int kind) {
        this.kind = kind;
        this.callback = bindingHost;
        this.error = exc;
    }

    @Override
    public final void run() {
        int i = this.kind;
        BindingHost bindingHost = this.callback;
        switch (i) {
            case 0:
                bindingHost.complete(Boolean.FALSE, this.error);
                break;
            default:
                bindingHost.complete(Boolean.FALSE, this.error);
                break;
        }
    }
}
