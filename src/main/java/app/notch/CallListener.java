package app.notch;

/**
 * A call handler that follows the calls it reported: it is told each applied event, remembers
 * the notification key of the call it shows, and ranks incoming events against that call.
 */
public interface CallListener {
    /** Told after an event of this handler has been applied. */
    void onCallEvent(CallEvent event);

    void reset();

    void rememberKey(CallEvent event);

    /** 1 applies the event in full; any other value only refreshes the shown call (2 re-renders it). */
    int decide(CallEvent event);

    /** The state the event leaves the call in; by default the state it reports. */
    default VoipState resolveState(CallEvent event) {
        return event.state;
    }
}
