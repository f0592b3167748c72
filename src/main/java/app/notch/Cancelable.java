package app.notch;

/**
 * Handle handed out by launchers and factories to stop work they started.
 */
public interface Cancelable {

    /**
     * Cancels the in-flight work.
     */
    void cancel();
}
