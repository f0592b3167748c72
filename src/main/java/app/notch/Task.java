package app.notch;

/**
 * A posted step of a session, chosen by kind: 15 runs an action while its CallSession is still
 * active, 25 completes a recording task after its last lyric update.
 */
public final class Task implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object action;

    public Task(Object owner, int kind, Object action) {
        this.owner = owner;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 15:
                // A session cancelled after the post drops the action.
                if (((CallSession) this.owner).active.get()) {
                    ((Runnable) this.action).run();
                }
                return;
            case 25:
                // A null error completes the task; a task that can no longer run is cancelled.
                ((RecordingTask) this.action).fail(null);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
