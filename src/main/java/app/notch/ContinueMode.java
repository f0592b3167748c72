/*
 * Lists two continue modes; no behaviour is attached here.
 */
package app.notch;

public enum ContinueMode {
    CONTINUE_PARENT,
    DISCOVERY_ONLY
}
