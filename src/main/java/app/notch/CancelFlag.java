/*
 * Cancelable whose cancel only sets a public flag that other code can read.
 */
package app.notch;

public final class CancelFlag implements Cancelable {
    public boolean cancelled;

    @Override
    public final void cancel() {
        this.cancelled = true;
    }
}
