/*
 * Turns any Consumer callback into a failure of the target RecordingTask: accept ignores the value
 * and calls fail(null). Every kind, 0 through 11 and any other value, takes the same path.
 */
package app.notch;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    /**
     * Switched on in accept, but no kind changes the outcome, since each branch makes the same
     * fail(null) call.
     */
    public final int kind;
    public final RecordingTask target;

    public ResultConsumer(RecordingTask recordingTask, int kind) {
        this.kind = kind;
        this.target = recordingTask;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        // The value may be null or of any type, since it is never read or cast.
        switch (this.kind) {
            case 0:
                this.target.fail(null);
                return;
            case 1:
                this.target.fail(null);
                return;
            case 2:
                this.target.fail(null);
                return;
            case 3:
                this.target.fail(null);
                return;
            case 4:
                this.target.fail(null);
                return;
            case 5:
                this.target.fail(null);
                return;
            case 6:
                this.target.fail(null);
                return;
            case 7:
                this.target.fail(null);
                return;
            case 8:
                this.target.fail(null);
                return;
            case 9:
                this.target.fail(null);
                return;
            case 10:
                this.target.fail(null);
                return;
            case 11:
                this.target.fail(null);
                return;
            default:
                this.target.fail(null);
                return;
        }
    }
}
