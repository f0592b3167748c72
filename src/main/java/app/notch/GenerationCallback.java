package app.notch;

/**
 * Completion of one asynchronous pass of a HandlerTask loop (kind 7). It acts only while the loop
 * is not cancelled and the pass is still the latest one: the pass handle is dropped, then a failure
 * ends the loop and success runs the next step through loadCurrentOrEmpty.
 */
public final class GenerationCallback implements ResultCallback12 {
    public final HandlerTask owner;
    public final long generation;
    public final Runnable next;
    public final int kind;

    public GenerationCallback(HandlerTask owner, long generation, Runnable next, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        HandlerTask task = this.owner;
        if (task.cancelled || generation != task.loopGen) {
            return;
        }
        task.loopCancelable = null;
        if (error != null) {
            task.finishFailure(error);
        } else {
            task.loadCurrentOrEmpty(next);
        }
    }
}
