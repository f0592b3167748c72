package app.notch;

/** The quick control panel's eight stored switches, in the order of their setting ids 1 to 8. */
public final class PanelFlags {
    public final boolean quickControls;
    public final boolean brightness;
    public final boolean favoriteContacts;
    public final boolean defaultPanel;
    public final boolean lockScreen;
    public final boolean aiMode;
    public final boolean standby;
    public final boolean steps;

    public PanelFlags(boolean quickControls, boolean brightness, boolean favoriteContacts, boolean defaultPanel,
                      boolean lockScreen, boolean aiMode, boolean standby, boolean steps) {
        this.quickControls = quickControls;
        this.brightness = brightness;
        this.favoriteContacts = favoriteContacts;
        this.defaultPanel = defaultPanel;
        this.lockScreen = lockScreen;
        this.aiMode = aiMode;
        this.standby = standby;
        this.steps = steps;
    }
}
