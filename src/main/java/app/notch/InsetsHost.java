package app.notch;

/**
 * A system bar style: the bar color for a light UI (defaultColor), the one for a dark UI
 * (activeColor), and the probe that tells which mode the resources are in.
 */
public final class InsetsHost {
    public final int defaultColor;
    public final int activeColor;
    public final UiModeProbe darkModeProbe;

    public InsetsHost(int lightScrim, int darkScrim, UiModeProbe darkModeProbe) {
        this.defaultColor = lightScrim;
        this.activeColor = darkScrim;
        this.darkModeProbe = darkModeProbe;
    }
}
