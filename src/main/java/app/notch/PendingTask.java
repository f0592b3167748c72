package app.notch;

/**
 * Work held back until its owner lets it run.
 */
public interface PendingTask {
    void runPending();
}
