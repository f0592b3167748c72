package app.notch;

/**
 * The 5-second timeout of a screen recording: unless a newer timeout replaced it, recording
 * stops. The timeout task completes either way.
 */
public final class TimeoutAction implements Runnable {
    public final ScreenRecordController controller;
    public final RecordingTask task;
    public final int kind;

    public TimeoutAction(ScreenRecordController controller, RecordingTask task, int kind) {
        this.controller = controller;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            throw new IllegalStateException("Unknown kind " + this.kind);
        }
        ScreenRecordController controller = this.controller;
        if (controller.timeoutTask == this.task) {
            controller.timeoutTask = null;
            controller.stopRecording();
        }
        this.task.fail(null);
    }
}
