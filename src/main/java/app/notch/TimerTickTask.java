package app.notch;

/**
 * The next one-second tick of a timer countdown: it reads the remaining time again and hands it to
 * a new TimerUpdateConsumer. Kind 1 continues a countdown ticker (consumer mode 0), kind 0 an
 * alarm ticker (consumer mode 1).
 */
public final class TimerTickTask implements Runnable {
    public final TimerController controller;
    public final MainThreadSubscriber ticker;
    public final long deadline;
    public final int kind;

    public TimerTickTask(TimerController controller, MainThreadSubscriber ticker, long deadline, int kind) {
        this.controller = controller;
        this.ticker = ticker;
        this.deadline = deadline;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.ticker.submitToExecutor(new CountdownTimer(this.controller, this.deadline, this.ticker),
                        new TimerUpdateConsumer(this.controller, this.ticker, this.deadline, 1));
                return;
            case 1:
                this.ticker.submitToExecutor(new CountdownTimer(this.controller, this.ticker, this.deadline),
                        new TimerUpdateConsumer(this.controller, this.ticker, this.deadline, 0));
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
