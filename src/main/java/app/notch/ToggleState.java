/*
 * isEngaged is true only when enabled is set and either pending or latched is set.
 */
package app.notch;

public final class ToggleState {
    public boolean enabled;
    public boolean pending;
    public boolean latched;

    public final boolean isEngaged() {
        return (this.latched || this.pending) && this.enabled;
    }
}
