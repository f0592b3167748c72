/*
 * Consumes the outcome of a handoff, an Exception or null, for a NotificationDismissal owner. Mode
 * 0 first deactivates the owner's hook page, then reports the value as a failure if an action was
 * supplied. Any other mode reports a non-null exception, or runs the action when the value is
 * null.
 */
package app.notch;

import java.util.function.Consumer;

public final class ErrorConsumer implements Consumer {
    public final int mode;
    public final NotificationDismissal owner;
    public final TaskDispatcher action;

    public ErrorConsumer(NotificationDismissal owner, TaskDispatcher action, int index) {
        this.mode = index;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void accept(Object value) {
        switch (this.mode) {
            case 0:
                NotificationDismissal owner = this.owner;
                ((IslandAnimationController) owner.host.ownerSession).setPageActive(owner.hookCallback, false);
                if (this.action != null) {
                    // In mode 0 the value is passed as a failure even when it is null.
                    owner.onHandoffFailed((Exception) value);
                    return;
                }
                return;
            default:
                NotificationDismissal owner2 = this.owner;
                // Acts as a null check on the owner before the action is examined.
                owner2.getClass();
                TaskDispatcher action = this.action;
                if (action != null) {
                    Exception ex = (Exception) value;
                    if (ex != null) {
                        owner2.onHandoffFailed(ex);
                        return;
                    } else {
                        action.run();
                        return;
                    }
                }
                return;
        }
    }
}
