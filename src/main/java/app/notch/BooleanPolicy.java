/*
 * Base policy whose two checks both answer false unless a subclass overrides them.
 */
package app.notch;

public abstract class BooleanPolicy {
    public boolean isEnabled() {
        return false;
    }

    public boolean allowsIndices(int[] indices) {
        return false;
    }
}
