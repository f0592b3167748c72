/*
 * Immutable settings for an event mode, built from given values or from fixed defaults.
 */
package app.notch;

public final class EventModeConfig {
    public final int version;
    public final String statusKey;
    public final ModuleKind duoMode;
    public final String eventKey;
    public final boolean enabled;
    public final PanelType saveState;

    public EventModeConfig(int version, ModuleKind duoMode, String eventKey, boolean enabled, PanelType saveState) {
        this.version = version;
        // Only the no-argument constructor sets statusKey; this one always leaves it null.
        this.statusKey = null;
        this.duoMode = duoMode;
        this.eventKey = eventKey;
        this.enabled = enabled;
        this.saveState = saveState;
    }

    /**
     * Defaults are version 0, disabled, DUO mode, SAVED state, and fixed status and event keys.
     */
    public EventModeConfig() {
        this.version = 0;
        this.statusKey = "cook_duo_home_status";
        this.duoMode = ModuleKind.DUO;
        this.eventKey = "event_end_mode";
        this.enabled = false;
        this.saveState = PanelType.SAVED;
    }
}
