package app.notch;

/**
 * Told on the main thread when the resident initializer (NotchBinder kind 5) has finished.
 */
public interface ResidentObserver {
    void onResidentReady();
}
