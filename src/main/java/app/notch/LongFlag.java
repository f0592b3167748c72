/*
 * Converts a long to a boolean, where any nonzero value, negative included, counts as enabled.
 */
package app.notch;

public final class LongFlag {
    public final boolean enabled;

    public LongFlag(long value) {
        this.enabled = value != 0;
    }

}
