/*
 * Starts a DownloadIslandController task for the callback, always wrapping the source in a
 * ConditionCheck of kind 9. Only kind 2 passes true as runTask's last argument; kinds 1 and 3, and
 * any other kind, pass false.
 */
package app.notch;

public final class RequestDispatcher implements ResultFactory {
    public final int kind;
    public final DownloadIslandController owner;
    public final CancellableTask2 source;

    public RequestDispatcher(DownloadIslandController owner, CancellableTask2 source, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final Cancelable create(CompletionAdapter callback) {
        switch (kind) {
            default:
                return owner.runTask(new ConditionCheck(source, 9), callback, false);
            case 1:
                return owner.runTask(new ConditionCheck(source, 9), callback, false);
            case 2:
                return owner.runTask(new ConditionCheck(source, 9), callback, true);
            case 3:
                return owner.runTask(new ConditionCheck(source, 9), callback, false);
        }
    }
}
