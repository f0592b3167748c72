/*
 * Task that, when executed, closes the AsyncCall it was given.
 */
package app.notch;

public final class CloseDelegate extends Task {
    public final AsyncCall closer;

    public CloseDelegate(AsyncCall call) {
        this.closer = call;
    }

    @Override
    public final void execute() {
        this.closer.close();
    }
}
