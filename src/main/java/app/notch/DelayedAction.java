/*
 * Runs one step of a chained sequence on an island presentation for a face-unlock controller, with
 * the kind fixed at construction choosing the step.
 */
package app.notch;

/**
 * Kind 0 prepares standby and then queues kind 1. Kind 1 transitions with true and then runs
 * TimeoutRunnable kind 2. Any other kind transitions with false and then runs TimeoutRunnable kind 1.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final FaceUnlockController owner;
    public final IslandPresentation target;

    public DelayedAction(FaceUnlockController controller, IslandPresentation presentation, int actionKind) {
        kind = actionKind;
        owner = controller;
        target = presentation;
    }

    @Override
    public final void run() {
        TimeoutRunnable nextAction;
        FaceUnlockController faceUnlockController;
        IslandPresentation islandPresentation;
        switch (this.kind) {
            default:
                islandPresentation = this.target;
                faceUnlockController = this.owner;
                // Each transition gets a TimeoutRunnable for the same controller as its follow-up,
                // so control returns to the owner after the presentation change.
                nextAction = new TimeoutRunnable(faceUnlockController, 1);
                islandPresentation.transition(false, nextAction);
                return;

            case 1: {
                faceUnlockController = this.owner;
                nextAction = new TimeoutRunnable(faceUnlockController, 2);
                this.target.transition(true, nextAction);
                return;
            }
            case 0: {
                faceUnlockController = this.owner;
                islandPresentation = this.target;
                // The kind 1 action is handed to prepareStandbyNow as its follow-up, so the true
                // transition is chained after standby preparation instead of running here.
                islandPresentation.prepareStandbyNow(new DelayedAction(faceUnlockController, islandPresentation, 1));
                return;

            }
        }
    }
}
