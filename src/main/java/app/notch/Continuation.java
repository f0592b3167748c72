package app.notch;

/** Where a suspended computation goes on: its context and the call that resumes it with a result. */
public interface Continuation {
    Transformer getContext();

    void resumeWith(Object result);
}
