package app.notch;

import java.util.function.Consumer;

/**
 * The last step once the island session has started: runs the pending request and completes the
 * action. kind is kept for the caller's numbering.
 */
public final class IslandStep implements Consumer<Void> {
    public final IslandContext player;
    public final ActionState task;
    public final Runnable request;
    public final int kind;

    public IslandStep(IslandContext player, ActionState task, Runnable request, int kind) {
        this.player = player;
        this.task = task;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void accept(Void ignored) {
        // A task closed meanwhile runs nothing.
        if (!task.isActive()) {
            task.cancel();
            return;
        }
        request.run();
        task.complete(null);
    }
}
