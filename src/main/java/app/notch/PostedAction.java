/*
 * Runnable that, when run, removes itself from its owner's scheduledRunnables and then runs the
 * wrapped action through owner.runSafely.
 */
package app.notch;

import android.view.View;

public final class PostedAction implements Runnable {
    public final IslandPresentation owner;
    public final View view;
    public final Runnable action;

    public PostedAction(IslandPresentation islandPresentation, View view, Runnable action) {
        this.owner = islandPresentation;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void run() {
        // Removed before the action runs, so the owner no longer tracks it as scheduled while it
        // executes.
        this.owner.scheduledRunnables.remove(this);
        this.owner.runSafely(this.action);
    }
}
