package app.notch;

/**
 * Told when the thing it listens to has been opened.
 */
public interface LifecycleListener2 {
    void notifyOpened();
}
