package app.notch;

/**
 * The six display switches as stored: landscape, auto-expand, extend with notification, the two
 * borders and the flashy border.
 */
public final class SwitchState {
    public final boolean landscape;
    public final boolean autoExpand;
    public final boolean extendNotif;
    public final boolean notchBorder;
    public final boolean bigNotchBorder;
    public final boolean flashyBorder;

    public SwitchState(boolean landscape, boolean autoExpand, boolean extendNotif, boolean notchBorder,
            boolean bigNotchBorder, boolean flashyBorder) {
        this.landscape = landscape;
        this.autoExpand = autoExpand;
        this.extendNotif = extendNotif;
        this.notchBorder = notchBorder;
        this.bigNotchBorder = bigNotchBorder;
        this.flashyBorder = flashyBorder;
    }
}
