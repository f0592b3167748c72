package app.notch;

/**
 * A suspend function's continuation: its context, the caller it completes, and its intercepted
 * form, which AppHolder.interceptContinuation caches here on first use.
 */
public abstract class ContinuationImpl implements Continuation, Copyable {
    public final Continuation completion;
    public Transformer ctx;
    public Continuation intercepted;

    public ContinuationImpl(Continuation completion, Transformer ctx) {
        this.completion = completion;
        this.ctx = ctx;
    }

    @Override
    public Transformer getContext() {
        return ctx;
    }

    /** The caller's frame, or null when the caller is not a frame. */
    @Override
    public Copyable copy() {
        return completion instanceof Copyable ? (Copyable) completion : null;
    }
}
