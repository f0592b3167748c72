package app.notch;

/**
 * Posted for a display event (kind 0 added, 1 changed, 2 removed): the More page syncs its size
 * sliders again, since their ranges follow the display.
 */
public final class RetryRunnable2 implements Runnable {
    public final DisplayChangeListener listener;
    public final int kind;

    public RetryRunnable2(DisplayChangeListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        listener.owner.syncSliders();
    }
}
