/*
 * Deferred action for an island transition session: it first removes itself from the session's
 * pending list, then hands the action to runIfCurrent, which decides whether it still runs.
 */
package app.notch;

import android.view.View;

public final class FloatingViewRunnable implements Runnable {

    public final IslandTransitionSession owner;
    public final View view;

    public final Runnable action;

    public FloatingViewRunnable(IslandTransitionSession owner, View view, Runnable action) {
        this.owner = owner;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void run() {

        owner.pendingRunnables.remove(this);

        owner.runIfCurrent(action);

    }
}
