/*
 * Lists the three overflow modes, each built through a no-argument constructor.
 */
package app.notch;

public enum OverflowMode {
    FIXED,
    FLEXIBLE,
    HIDE;

    OverflowMode() {
    }
}
