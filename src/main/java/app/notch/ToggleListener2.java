/*
 * Listener called with the new boolean value after a toggle.
 */
package app.notch;

public interface ToggleListener2 {

    void onToggled(boolean value);
}
