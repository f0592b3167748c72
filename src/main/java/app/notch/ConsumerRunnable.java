/*
 * Hands the captured RecordingTask to the captured Consumer when run. The switch on kind has three
 * branches that make the same call, so kind does not change the result.
 */
package app.notch;

import java.util.function.Consumer;

public final class ConsumerRunnable implements Runnable {
    public final int kind;
    /**
     * A raw Consumer, so accept takes any Object. The value is passed as is, even when it is null.
     */
    public final Consumer consumer;
    public final RecordingTask value;

    public ConsumerRunnable(Consumer consumer, RecordingTask value, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.consumer.accept(this.value);
                break;
            case 1:
                this.consumer.accept(this.value);
                break;
            default:
                this.consumer.accept(this.value);
                break;
        }
    }
}
