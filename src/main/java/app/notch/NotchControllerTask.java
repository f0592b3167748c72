package app.notch;

/**
 * The duo runtime's posted work. Kind 3 is the stage timer's tick; the others (a queued refresh,
 * a restart, the membership watcher's change) reapply the runtime's state.
 */
public final class NotchControllerTask implements Runnable {
    public final NotchController owner;
    public final int kind;

    public NotchControllerTask(NotchController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            owner.tick();
        } else {
            owner.applyState();
        }
    }
}
