package app.notch;

/**
 * Holds state, text, extra and a start and end time.
 */
public final class ParsedRecord {

    public final Object extra;

    public final Object state;

    public final Object text;

    public final long startTime;

    public final long endTime;

    public ParsedRecord(CallState state, String text, String extra, long startTime, long endTime) {
        this.state = state;
        this.text = text;
        this.extra = extra;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * When built from a session, extra holds the session object itself.
     */
    public ParsedRecord(ParsedRecord session) {
        this.extra = session;
        this.state = session.state;
        this.text = session.text;
        this.startTime = session.startTime;
        this.endTime = session.endTime;
    }
}
