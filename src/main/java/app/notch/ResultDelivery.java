/*
 * A Runnable that applies one finished request to a BindingHost, but only while the host's version
 * still equals expectedVersion.
 */
package app.notch;

import java.util.function.Consumer;

public final class ResultDelivery implements Runnable {
    public final BindingHost owner;
    public final long expectedVersion;
    public final Exception error;
    public final boolean clearFirst;
    public final Consumer callback;
    public final Object token;

    public ResultDelivery(BindingHost owner, long expectedVersion, Exception error, boolean clearFirst, Consumer callback, Object token) {
        this.owner = owner;
        this.expectedVersion = expectedVersion;
        this.error = error;
        this.clearFirst = clearFirst;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final void run() {
        BindingHost dispatchTask = this.owner;
        long expectedVersion = this.expectedVersion;
        Exception error = this.error;
        boolean clearFirst = this.clearFirst;
        Consumer callback = this.callback;
        Object token = this.token;
        // a newer request has superseded this one
        if (dispatchTask.version == expectedVersion) {
            // Bumping the version turns any other delivery holding the same number into a no-op.
            // With version 4, the first delivery moves it to 5, and a second one carrying 4 does
            // nothing.
            dispatchTask.version = expectedVersion + 1;
            dispatchTask.currentTask = null;
            dispatchTask.running = false;
            if (error != null) {
                // On error the host completes with FALSE and the callback never runs.
                dispatchTask.complete(Boolean.FALSE, error);
                return;
            }
            if (clearFirst) {
                dispatchTask.clearState();
            }
            // The callback and its token are posted through the host rather than called inline.
            dispatchTask.post(new ConsumerRunnable2(callback, token, 6));
        }
    }
}
