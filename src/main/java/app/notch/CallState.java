/*
 * Four call phases: ended, incoming, ongoing and active.
 */
package app.notch;

public enum CallState {
    CALL_ENDED,
    INCOMING,
    ONGOING,
    ACTIVE
}
