package app.notch;

/** Runnable for one of the eight {@link SiriIslandView} steps, chosen by kind. */
public final class SiriViewTask implements Runnable {
    public final int kind;
    public final SiriIslandView target;

    public SiriViewTask(SiriIslandView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * 0 compact, 1 restore, 2 handoff, 3 collapse finish, 4 hide, 5 settle, 6 idle, 7 entry-morph
     * frame.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.compactStep();
                return;
            case 1:
                target.restoreStep();
                return;
            case 2:
                target.handoffStep();
                return;
            case 3:
                target.collapseFinishStep();
                return;
            case 4:
                target.hideStep();
                return;
            case 5:
                target.settleStep();
                return;
            case 6:
                target.idleStep();
                return;
            default:
                target.frameStep();
                return;
        }
    }
}
