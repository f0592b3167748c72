/*
 * Runnable that completes the target with a null error when run. Both kind values make the same
 * call, so kind does not change the outcome.
 */
package app.notch;

public final class ClickDispatchTask implements Runnable {
    public final int kind;
    public final PageLifecycle target;

    public ClickDispatchTask(PageLifecycle target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PageLifecycle target = this.target;
        switch (kind) {
            case 0:
                target.completeWithError(null);
                return;
            default:
                target.completeWithError(null);
                return;
        }
    }
}
