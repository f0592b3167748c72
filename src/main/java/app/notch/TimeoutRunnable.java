package app.notch;

/**
 * A posted step of the face-unlock controller, chosen by kind: 0 takes the next episode sample,
 * 3 ends a face-unlock page that timed out.
 */
public final class TimeoutRunnable implements Runnable {
    public final FaceUnlockController controller;
    public final int kind;

    public TimeoutRunnable(FaceUnlockController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.controller.runEpisodeCheck();
                return;
            case 3:
                this.controller.finish(false);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
