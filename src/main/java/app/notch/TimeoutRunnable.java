package app.notch;

/**
 * A posted step of the face-unlock controller, chosen by kind: 0 takes the next episode sample,
 * 1 plays the unlock animation once its page is shown, 2 starts sampling once the episode page is
 * shown, 3 ends a face-unlock page that timed out.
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
            case 1:
                try {
                    this.controller.startAnimation();
                } catch (Exception error) {
                    this.controller.handleFailure(error);
                }
                return;
            case 2:
                // A new sampling round: cancelCheck bumps cancelCount, so callbacks of an earlier
                // round no longer match.
                this.controller.cancelCheck();
                this.controller.sampling = true;
                // The unlock is the face check's while it samples: the padlock's watch loop waits
                // (startAnimation, a failure or a check that gives up clears it).
                ScreenLifecycle.pendingUnlock = true;
                this.controller.deadline = System.currentTimeMillis() + FaceUnlockController.SAMPLE_WINDOW_MS;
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
