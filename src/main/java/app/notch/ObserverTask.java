package app.notch;

/**
 * Delivers the resident initializer's completion (kind 2) to its observer.
 */
public final class ObserverTask implements Runnable {
    public final ResidentObserver observer;
    public final int kind;

    public ObserverTask(ResidentObserver observer, int kind) {
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        observer.onResidentReady();
    }
}
