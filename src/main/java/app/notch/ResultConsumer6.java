/*
 * Error consumer that passes the exception, the owner's target and this task to
 * DownloadIslandController.handleError; both kinds do the same. The argument is cast to Exception,
 * so any other type throws ClassCastException.
 */
package app.notch;

import java.util.function.Consumer;

public final class ResultConsumer6 implements Consumer {
    public final int kind;
    public final EventReceiver owner;
    public final CancellableTask2 target;

    public ResultConsumer6(EventReceiver owner, CancellableTask2 target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void accept(Object e) {
        Exception rawError = (Exception) e;
        switch (kind) {
            case 0:
                DownloadIslandController.handleError((DownloadIslandController) this.owner.target, this.target, rawError);
                return;
            default:
                DownloadIslandController.handleError((DownloadIslandController) this.owner.target, this.target, rawError);
                return;
        }
    }
}
