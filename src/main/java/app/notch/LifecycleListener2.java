package app.notch;

<<<<<<< HEAD
/**
 * Told when the thing it listens to has been opened.
 */
public interface LifecycleListener2 {
    void notifyOpened();
=======
/** Receives the start, stop and destroy callbacks of the lifecycle it is registered with. */
public interface LifecycleListener2 {
    void onStart();

    void onStop();

    void onDestroy();
>>>>>>> main
}
