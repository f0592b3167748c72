/*
 * Immutable snapshot of a call's state, text, extra value and start and end times, plus session
 * details for records taken from a call session. Fields are typed Object, so callers must cast
 * them to use them as CallState or String.
 */
package app.notch;

public final class ParsedRecord {

    public final Object extra;

    public final Object state;

    public final Object text;

    /**
     * startTime and endTime are stored as given; no ordering between them is checked.
     */
    public final long startTime;

    public final long endTime;

    /**
     * A call session's snapshot also keeps the session, the notification it was bound to, its
     * revision and the notification service that held it; other records leave them null and 0.
     */
    public final Object session;

    public final Object notification;

    public final long revision;

    public final Object service;

    public ParsedRecord(CallState state, String text, String extra, long startTime, long endTime) {
        this(state, text, extra, startTime, endTime, null, null, 0, null);
    }

    public ParsedRecord(CallState state, String text, String extra, long startTime, long endTime,
            NativeCallSession session, Object notification, long revision, Object service) {
        this.state = state;
        this.text = text;
        this.extra = extra;
        this.startTime = startTime;
        this.endTime = endTime;
        this.session = session;
        this.notification = notification;
        this.revision = revision;
        this.service = service;
    }

    /**
     * Builds a record from an existing one, copying its state, text, start and end times, session,
     * notification, revision and service.
     */
    public ParsedRecord(ParsedRecord session) {
        this.extra = session;
        this.state = session.state;
        this.text = session.text;
        this.startTime = session.startTime;
        this.endTime = session.endTime;
        this.session = session.session;
        this.notification = session.notification;
        this.revision = session.revision;
        this.service = session.service;
    }
}
