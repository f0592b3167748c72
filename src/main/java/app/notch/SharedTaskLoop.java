/*
 * Base for a loop thread that counts its users in one packed long, shuts down when that count
 * drains, and runs queued tasks one per call.
 */
package app.notch;

public abstract class SharedTaskLoop extends DispatchingContext {
    public long useCount;
    public boolean shared;
    public TaskDeque queue;

    public final void decrementUseCount() {
        // Example: two true increments give 2^33, and one decrement leaves 2^32, so there is no
        // shutdown.
        if ((this.useCount -= 4294967296L) <= 0L && this.shared) {
            shutdown();
        }
    }

    public abstract Thread getThread();

    public abstract void shutdown();

    /**
     * True adds 2^32 to the high part; false adds 1 to the low part and marks the loop shared.
     */
    public final void incrementUseCount(boolean z) {
        this.useCount += z ? 4294967296L : 1L;
        if (z) {
            return;
        }
        this.shared = true;
    }

    public final boolean processQueuedTask() {
        TaskDeque taskDeque = this.queue;
        if (taskDeque == null) {
            return false;
        }
        ResumableTask task = (ResumableTask) (taskDeque.isEmpty() ? null : taskDeque.removeFirst());
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
