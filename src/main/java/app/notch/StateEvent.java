package app.notch;

/**
 * Connection state of the notification listener, as sent to FloatingNotifService's observers.
 */
public final class StateEvent {
    /** True while the listener is connected. */
    public final boolean flag;

    public StateEvent(boolean flag) {
        this.flag = flag;
    }
}
