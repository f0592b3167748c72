package app.notch;

/**
 * A focus step scheduled on a hidden page's presentation. Kind 5: the focus episode's collapsed
 * layout was hidden, so the focus it held is dropped (as SessionOptions kind 0 does on a screen
 * change).
 */
public final class FocusTask implements Runnable {
    public final NotchFocusController episode;
    public final int kind;

    public FocusTask(NotchFocusController episode, int kind) {
        this.episode = episode;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                NotchFocusController.resetFocusState();
                return;
            default:
                throw new IllegalArgumentException("Unknown focus step " + kind);
        }
    }
}
