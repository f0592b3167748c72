package app.notch;

/**
 * A side-window action of a SideWindowManager for one side, chosen by kind: 1 a touch ended, 2
 * relayout, 3 hide.
 */
public final class TapAction implements Runnable {
    public final SideWindowManager manager;
    public final int side;
    public final int kind;

    public TapAction(SideWindowManager manager, int side, int kind) {
        this.manager = manager;
        this.side = side;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                this.manager.onSideTouchEnd(this.side);
                return;
            case 2:
                this.manager.relayoutSide(this.side);
                return;
            case 3:
                this.manager.hideSide(this.side);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
