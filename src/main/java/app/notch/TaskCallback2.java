/*
 * Result callback that reports a RecordingTask's failure. Both kind values run the same branch,
 * and a call with a null exception does nothing. On an error, a task that can still run is failed
 * with it. Otherwise any error other than a cancellation goes to the owning page's host.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class TaskCallback2 implements ResultCallback12 {
    public final int kind;
    public final RecordingPage owner;
    public final RecordingTask resultHolder;

    @Override // app.notch.ResultCallback12
    public final void onResult(Object obj, Exception exc) {
        if (kind != 0) {
            if (exc != null) {
                RecordingPage requester = owner;
                // getClass dereferences the owner, so a null owner throws here before the task is
                // touched.
                requester.getClass();
                RecordingTask task = this.resultHolder;
                if (task.canRun()) {
                    task.fail(exc);
                } else if (!(exc instanceof CancellationException)) {
                    requester.host.handleError(exc);
                }
            }
        } else if (exc != null) {
            RecordingPage requester = owner;
            requester.getClass();
            RecordingTask task = this.resultHolder;
            if (task.canRun()) {
                task.fail(exc);
            } else if (!(exc instanceof CancellationException)) {
                requester.host.handleError(exc);
            }
        }
    }

    public TaskCallback2(RecordingPage requester, RecordingTask resultHolder, int kind) {
        this.kind = kind;
        this.owner = requester;
        this.resultHolder = resultHolder;
    }
}
