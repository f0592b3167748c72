/*
 * Cancels a CancellableTask2 when run, so a cancellation can be handed to a handler or executor as
 * a plain Runnable.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CancelRunnable implements Runnable {
    public final int opcode;
    public final CancellableTask2 target;

    public CancelRunnable(CancellableTask2 target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        final CancellableTask2 task = this.target;
        // Opcodes 0 through 7 all call abort with a null cause. Any other opcode passes a
        // CancellationException instead, so only an opcode outside 0–7 gives the task a cause to
        // report.
        switch (opcode) {
            case 0:
                task.abort(null);
                return;
            case 1:
                task.abort(null);
                return;
            case 2:
                task.abort(null);
                return;
            case 3:
                task.abort(null);
                return;
            case 4:
                task.abort(null);
                return;
            case 5:
                task.abort(null);
                return;
            case 6:
                task.abort(null);
                return;
            case 7:
                task.abort(null);
                return;
            default:
                task.abort(new CancellationException("Download source cancelled"));
                return;
        }
    }
}
