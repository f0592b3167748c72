/*
 * Runnable that, when run, passes its stored exception to its consumer. Both branches of the kind
 * switch make the same call, so the kind does not change what happens.
 */
package app.notch;

import java.util.function.Consumer;

public final class ExceptionDispatch implements Runnable {
    public final int kind;
    public final Consumer consumer;
    public final Exception error;

    public ExceptionDispatch(Consumer consumer, Exception exception, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.error = exception;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.consumer.accept(this.error);
                break;
            default:
                this.consumer.accept(this.error);
        }
    }
}
