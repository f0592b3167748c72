/*
 * Declares three named constants and nothing else; they have no fields or behavior of their own.
 */
package app.notch;

public enum AutoScrollState {
    END_REACHED,
    DISABLED,
    NOT_STARTED
}
