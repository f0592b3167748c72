/*
 * Runnable that, for kind 0 or 1, clears a DisplayController's firstTask or secondTask before
 * calling update; any other kind calls reset.
 */
package app.notch;

public final class ResetRunnable implements Runnable {

    public final int kind;

    public final DisplayController owner;

    public ResetRunnable(DisplayController view, int kind) {
        this.kind = kind;
        this.owner = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                owner.firstTask = null;
                owner.update();
                break;
            case 1:
                owner.secondTask = null;
                owner.update();
                break;
            default:
                owner.reset();
                break;
        }
    }
}
