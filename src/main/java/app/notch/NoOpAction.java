package app.notch;

import java.util.function.Consumer;

/**
 * The completion of a step whose result nobody waits for: the value is dropped. kind is the
 * caller's tag.
 */
public final class NoOpAction implements Consumer<Object> {
    public final int kind;

    public NoOpAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object ignored) {
        // Nothing waits on this step's result.
    }
}
