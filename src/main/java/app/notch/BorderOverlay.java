package app.notch;

/** The flashy border's overlay state for one border session: whether it is shown, and whether it is visible. */
public final class BorderOverlay {
    public final BorderSession session;
    public boolean shown;
    public boolean visible;

    public BorderOverlay(BorderSession session) {
        this.session = session;
    }

    /** True while this overlay is shown for the given session; with requireVisible, it must also be visible. */
    public boolean isShowing(BorderSession session, boolean requireVisible) {
        return this.shown && this.session == session && (!requireVisible || this.visible);
    }
}
