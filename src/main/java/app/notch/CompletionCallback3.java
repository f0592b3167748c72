/*
 * A result callback that hands any non-null exception to the owning BluetoothSession's reportError
 * and never reads the result value.
 */
package app.notch;

public final class CompletionCallback3 implements ResultCallback12 {
    public final int kind;
    public final BluetoothSession owner;

    public CompletionCallback3(BluetoothSession session, int i) {
        this.kind = i;
        this.owner = session;
    }

    @Override
    public final void onResult(Object result, Exception exception) {
        // Kind 0, kind 1 and every other kind take the same path, so kind changes nothing about
        // the outcome; a null exception is a silent success.
        switch (this.kind) {
            case 0: {
                BluetoothSession owner = this.owner;
                if (exception != null) {
                    owner.reportError(exception);
                }
                return;
            }
            case 1: {
                BluetoothSession owner = this.owner;
                if (exception != null) {
                    owner.reportError(exception);
                }
                return;
            }
            default: {
                BluetoothSession owner = this.owner;
                if (exception != null) {
                    owner.reportError(exception);
                }
                return;
            }
        }
    }
}
