package app.notch;

/** One stored island switch: its id, its preference key, its default and its kind. */
public final class SettingEntry {
    public final SwitchId switchId;
    public final String key;
    public final Boolean defaultValue;
    public final int kind;

    public SettingEntry(SwitchId switchId, String key, boolean defaultValue, int kind) {
        this.switchId = switchId;
        this.key = key;
        this.defaultValue = defaultValue;
        this.kind = kind;
    }
}
