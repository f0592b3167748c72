package app.notch;

import java.util.function.Consumer;

/**
 * Takes the result of a download step's background call. Kind 3: the result is that step's
 * failure report (null when the step went through); it is kept in the shared report slot, then the
 * task completes.
 */
public final class ResultCallback4 implements Consumer {
    public final FailureReport[] reports;
    public final int kind;
    public final CancellableTask2 task;

    public ResultCallback4(FailureReport[] reports, int kind, CancellableTask2 task) {
        this.reports = reports;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void accept(Object result) {
        if (result instanceof FailureReport) {
            reports[0] = (FailureReport) result;
        }
        task.abort(null);
    }
}
