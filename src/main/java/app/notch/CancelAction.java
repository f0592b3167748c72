/*
 * Cancelable that cancels one task object by casting it according to its kind code: kind 1 calls
 * ProgressTask.cancel(), kinds 2 and 4 call cancel(true) on a DelayedFutureTask, and every other
 * kind calls cancel(true) on a DispatchingFutureTask.
 */
package app.notch;

public final class CancelAction implements Cancelable {
    public final Object target;
    /**
     * Must match the runtime type of target, or the cast in cancel throws ClassCastException.
     */
    public final int kind;

    public CancelAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0:
                ((DispatchingFutureTask) target).cancel(true);
                return;
            case 1:
                ((ProgressTask) target).cancel();
                return;
            case 2:
                ((DelayedFutureTask) target).cancel(true);
                return;
            case 3:
                ((DispatchingFutureTask) target).cancel(true);
                return;
            case 4:
                ((DelayedFutureTask) target).cancel(true);
                return;
            case 5:
                ((DispatchingFutureTask) target).cancel(true);
                return;
            case 6:
                ((DispatchingFutureTask) target).cancel(true);
                return;
            default:
                ((DispatchingFutureTask) target).cancel(true);
        }
    }
}
