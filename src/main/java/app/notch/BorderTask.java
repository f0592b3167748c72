package app.notch;

/** The border controller's posted work: kind 0 hides both borders, kind 1 signals the border again. */
public final class BorderTask implements Runnable {
    public final NotchBorderController owner;
    public final int kind;

    public BorderTask(NotchBorderController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            owner.hideBorders();
        } else {
            owner.signalBorder();
        }
    }
}
