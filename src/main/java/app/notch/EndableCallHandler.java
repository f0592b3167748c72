package app.notch;

/** A call handler that is told when a call it showed has ended. */
public interface EndableCallHandler {
    void onCallEnded(CallEvent event);
}
