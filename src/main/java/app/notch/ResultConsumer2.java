/*
 * Consumes an async result for ClockPageController in one of two ways, chosen by constructor
 * argument order. Kind 0 passes the Boolean result and flag to finishTask. Kind 1 ignores the
 * value and runs a DelayedRunnable2.
 */
package app.notch;

import java.util.function.Consumer;

public final class ResultConsumer2 implements Consumer {
    public final int kind;
    public final ClockPageController owner;
    public final MainThreadSubscriber callback;
    public final boolean flag;

    public ResultConsumer2(ClockPageController owner, MainThreadSubscriber callback, boolean flag) {
        this.kind = 0;
        this.owner = owner;
        this.callback = callback;
        this.flag = flag;
    }

    public ResultConsumer2(ClockPageController owner, boolean flag, MainThreadSubscriber callback) {
        this.kind = 1;
        this.owner = owner;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                Boolean value = (Boolean) obj;
                ClockPageController owner = this.owner;
                owner.getClass();
                // Unboxing makes a null result throw NullPointerException.
                boolean flag = value;
                owner.finishTask(this.callback, flag, this.flag);
                break;
            default:
                Void v = (Void) obj;
                ClockPageController owner2 = this.owner;
                owner2.getClass();
                MainThreadSubscriber callback = this.callback;
                boolean flag2 = this.flag;
                DelayedRunnable2 delayed = new DelayedRunnable2(owner2, flag2, callback);
                // While the clock host's notchState is -2, the runnable is deferred by 250 ms
                // through the callback's scheduler; otherwise it runs at once on the current
                // thread.
                if (owner2.clockService.host.notchState == -2) {
                    callback.schedule(delayed, 250L);
                } else {
                    delayed.run();
                }
                break;
        }
    }
}
