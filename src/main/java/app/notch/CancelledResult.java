package app.notch;

import java.util.function.Consumer;

/**
 * A resume state that carries, with its result, the handler to run if the resume is cancelled
 * before the task takes it.
 */
public final class CancelledResult {
    public final Object result;
    public final Consumer<Throwable> onCancellation;

    public CancelledResult(Object result, Consumer<Throwable> onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }
}
