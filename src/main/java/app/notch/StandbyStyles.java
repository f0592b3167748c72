package app.notch;

/** The standby clock styles, one per standby layout type. */
public enum StandbyStyles {
    ANALOG,
    DIGITAL;

    public static StandbyStyles fromLayoutType(LayoutType type) {
        return type == LayoutType.ANALOG_STANDBY ? ANALOG : DIGITAL;
    }
}
