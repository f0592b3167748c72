/*
 * Consumer adapter that runs the wrapped ActionRunnable2 on every accept; both branches of the
 * kind switch run it the same way.
 */
package app.notch;

import java.util.function.Consumer;

public final class RunnableConsumer implements Consumer {

    public final int kind;

    public final ActionRunnable2 task;

    public RunnableConsumer(ActionRunnable2 runnable, int i) {
        this.kind = i;
        this.task = runnable;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        // The value must be a Void, which in practice means null; anything else throws
        // ClassCastException.
        Void ignored = (Void) value;
        switch (kind) {
            case 0:
                this.task.run();
                return;
            default:
                this.task.run();
                return;
        }
    }
}
