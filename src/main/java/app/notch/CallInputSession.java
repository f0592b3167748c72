package app.notch;

/** A part of a call session that is closed when the session ends. */
public interface CallInputSession {
    void close();
}
