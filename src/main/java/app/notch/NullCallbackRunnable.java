/*
 * Runnable that calls fail(null) on its RecordingTask. Both mode branches do the same thing, so
 * mode does not change the outcome.
 */
package app.notch;

public final class NullCallbackRunnable implements Runnable {
    public final int mode;
    public final RecordingTask target;

    public NullCallbackRunnable(RecordingTask recordingTask, int i) {
        this.mode = i;
        this.target = recordingTask;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.fail(null);
                return;
            default:
                this.target.fail(null);
                return;
        }
    }
}
