package app.notch;

/**
 * The backdrop capture's posted steps: 0 starts it, 1 retries it, 2 is the deadline, which ends
 * the capture with no snapshot.
 */
public final class CaptureRunnable implements Runnable {
    public final BackdropCapture capture;
    public final int kind;

    public CaptureRunnable(BackdropCapture capture, int kind) {
        this.capture = capture;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
                capture.startCapture();
                return;
            case 2:
                // complete() does nothing once a snapshot was delivered.
                capture.complete(null);
                return;
            default:
                throw new IllegalStateException("Unknown CaptureRunnable kind " + kind);
        }
    }
}
