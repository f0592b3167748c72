/*
 * Runs stopwatch cleanup before a completion task. Kind 0 cancels both the tick and lap timers of
 * the owning controller, and any other kind cancels only the lap timer. In both cases onDone runs
 * last, so it always sees the timers already cancelled.
 */
package app.notch;

public final class ChainedRunnable2 implements Runnable {

    public final int kind;
    public final StopwatchController owner;
    public final DispatchTask7 onDone;

    public ChainedRunnable2(StopwatchController owner, DispatchTask7 onDone, int i) {
        this.kind = i;
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                StopwatchController stopwatchController = this.owner;
                stopwatchController.cancelTickTimer();
                stopwatchController.cancelLapTimer();
                this.onDone.run();
                return;
            default:
                this.owner.cancelLapTimer();
                this.onDone.run();
                return;
        }
    }
}
