/*
 * Runs the wrapped action when one is present and does nothing for null; both kind branches behave
 * the same, so kind has no effect on the outcome.
 */
package app.notch;

public final class OptionalRunnable implements Runnable {
    public final int kind;
    public final Runnable action;

    public OptionalRunnable(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Runnable runnable = this.action;
                if (runnable != null) {
                    runnable.run();
                }
                break;
            default:
                Runnable callback = this.action;
                if (callback != null) {
                    callback.run();
                }
                break;
        }
    }
}
