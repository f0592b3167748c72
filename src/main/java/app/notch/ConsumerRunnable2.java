/*
 * Defers a Consumer call: run hands the stored value to the stored consumer, and every variant
 * number takes that same path, so variant has no effect on behavior.
 */
package app.notch;

import java.util.function.Consumer;

public final class ConsumerRunnable2 implements Runnable {
    public final int variant;
    public final Consumer consumer;
    public final Object value;

    public ConsumerRunnable2(Consumer consumer, Object obj, int i) {
        this.variant = i;
        this.consumer = consumer;
        this.value = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                this.consumer.accept(this.value);
                return;
        }
    }
}
