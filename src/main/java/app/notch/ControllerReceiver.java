package app.notch;

/**
 * Receives a state change from an island part: the media tracker's playback state and active
 * controller (null when none), or the resident view's rotation state.
 */
@FunctionalInterface
public interface ControllerReceiver {
    void accept(Object value);
}
