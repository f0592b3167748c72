package app.notch;

/** The flashlight feature of a session; panel is null until its expanded panel is built. */
public final class FlashFeature {
    public FlashPanel panel;
}
