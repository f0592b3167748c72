package app.notch;

/**
 * The handle RecordingPage's stamped schedulers return (kind 0 scheduleWhen, 1 scheduleNext):
 * cancelling stops the task and, while it is still the page's pending one for this stamp,
 * clears it.
 */
public final class CancelHandle implements Cancelable {
    public final RecordingPage page;
    public final RecordingTask task;
    public final long sequence;
    public final int kind;

    public CancelHandle(RecordingPage page, RecordingTask task, long sequence, int kind) {
        this.page = page;
        this.task = task;
        this.sequence = sequence;
        this.kind = kind;
    }

    @Override
    public final void cancel() {
        RecordingPage.requireMainThread();
        task.cancel();
        if (page.pendingTask == task && page.sequence == sequence) {
            page.pendingTask = null;
        }
    }
}
