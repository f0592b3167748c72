package app.notch;

/**
 * Both hotspot kinds map to the same layout type.
 */
public enum ProviderKind {
    HOTSPOT_SETTING(NotchLayoutType.HOTSPOT),
    HOTSPOT_BROADCAST(NotchLayoutType.HOTSPOT),
    MUSIC(NotchLayoutType.MUSIC),
    NOTIFICATION(NotchLayoutType.NOTIFICATION);

    public final NotchLayoutType source;

    ProviderKind(NotchLayoutType source) {
        this.source = source;
    }
}
