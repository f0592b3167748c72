package app.notch;

/** One pending action; DeferredAction kind 8 runs it once and clears it. */
public final class Pending {
    public Runnable runnable;

    public Pending(Runnable runnable) {
        this.runnable = runnable;
    }
}
