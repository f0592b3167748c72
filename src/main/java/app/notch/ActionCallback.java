package app.notch;

/**
 * Runs a DisablePopups action once the step before it is done: kind 0 after the chosen folder
 * was saved, kind 2 after the backup was written, kind 1 after storage permission was granted
 * (the request goes round again and this time reaches the backup).
 */
public final class ActionCallback implements Acceptor {
    public final int kind;
    public final DisablePopups owner;
    public final Runnable action;

    public ActionCallback(DisablePopups owner, Runnable action, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void accept(Object result) {
        switch (this.kind) {
            case 1:
                if (Boolean.TRUE.equals(result)) {
                    this.owner.requireStoragePermission(this.action);
                }
                return;
            default:
                // A closed screen or a failed step runs nothing.
                if (!this.owner.closed && Boolean.TRUE.equals(result) && this.action != null) {
                    this.action.run();
                }
                return;
        }
    }
}
