package app.notch;

import android.view.View;

/**
 * Removes itself from the owner's pending tasks, then hands its action to the owner.
 */
public final class RemoveAndRunTask2 implements Runnable {

    public final TransitionSession owner;
    public final View view;
    public final Runnable action;

    public RemoveAndRunTask2(TransitionSession owner, View view, Runnable action) {
        this.owner = owner;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void run() {
        // Removed from the pending list before anything runs; the action goes through runIfCurrent
        // rather than being run directly.
        TransitionSession session = owner;
        session.pendingTasks.remove(this);
        session.runIfCurrent(action);
    }
}
