/*
 * Task that passes a stored integer to one of three dispatch methods on an AnimatedDrawable,
 * chosen by kind.
 */
package app.notch;

public final class IndexedTask implements Task2 {
    public final int kind;
    public final AnimatedDrawable taskTarget;
    public final int argument;

    public IndexedTask(AnimatedDrawable animatedDrawable, int argument, int kind) {
        this.kind = kind;
        this.taskTarget = animatedDrawable;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kind 0 calls dispatchPrimary, kind 1 calls dispatchSecondary, and any other value goes
        // to dispatchFallback.
        switch (this.kind) {
            case 0:
                this.taskTarget.dispatchPrimary(this.argument);
                break;
            case 1:
                this.taskTarget.dispatchSecondary(this.argument);
                break;
            default:
                this.taskTarget.dispatchFallback(this.argument);
                break;
        }
    }
}
