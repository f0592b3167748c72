/*
 * Runnable that applies one of three actions to owner.owner2: 0 expands its session, 1 collapses
 * it, and any other value schedules an ErrorDispatcher with 21, unless owner2 is already closed.
 */
package app.notch;

public final class DispatchRunnable7 implements Runnable {
    public final int action;
    public final ViewStateWrapper owner;

    public DispatchRunnable7(ViewStateWrapper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                owner.owner2.session.setExpanded(true);
                return;
            case 1:
                owner.owner2.session.setExpanded(false);
                return;
            default:
                if (!owner.owner2.closed) {
                    owner.owner2.scheduler.schedule(new ErrorDispatcher(owner, 21));
                }
                return;
        }
    }
}
