/*
 * Lists call phases: incoming, ongoing, active, ended and unknown.
 */
package app.notch;

public enum VoipState {
    INCOMING,
    ONGOING,
    ACTIVE,
    CALL_ENDED,
    UNKNOWN
}
