package app.notch;

/** Receives the start, stop and destroy callbacks of the lifecycle it is registered with. */
public interface LifecycleListener2 {
    void onStart();

    void onStop();

    void onDestroy();
}
