/*
 * Immutable pairing of a text label with an on/off flag.
 */
package app.notch;

public final class LabelFlag {
    public final String label;
    public final boolean enabled;

    public LabelFlag(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
