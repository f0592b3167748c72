package app.notch;

/**
 * The state of one quick-settings tool as DeviceControls read it: available with its on/off value,
 * or unavailable with the reason it could not be read.
 */
public final class DeviceState {
    public final boolean available;
    public final boolean enabled;
    public final String reason;

    public DeviceState(boolean enabled) {
        this.available = true;
        this.enabled = enabled;
        this.reason = null;
    }

    public DeviceState(String reason) {
        this.available = false;
        this.enabled = false;
        this.reason = reason;
    }
}
