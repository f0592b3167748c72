/*
 * Callback that ignores the result and cancellations and forwards any other error to the owner's
 * handleFailure; both kinds behave the same.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ErrorCallback4 implements CallCallback {
    public final int kind;
    public final FlipHost owner;

    public ErrorCallback4(FlipHost flipHost, int type) {
        this.kind = type;
        this.owner = flipHost;
    }

    @Override
    public final void onResult(Object r, Exception err) {
        // A null error means success, and nothing happens.
        switch (kind) {
            case 0:
                if (err != null) {
                    if (!(err instanceof CancellationException)) {
                        owner.handleFailure(err);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (err != null) {
                    if (!(err instanceof CancellationException)) {
                        owner.handleFailure(err);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
