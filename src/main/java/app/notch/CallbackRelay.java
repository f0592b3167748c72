package app.notch;

/**
 * Condition and answer of the feature request a charging TimedCallback waits on: the request stays
 * wanted while the callback is active; once it is ready the callback checks the proof again, and
 * any other outcome ends the callback with that state.
 */
public final class CallbackRelay implements NotifCondition, ResultCallback2 {
    public final TimedCallback owner;

    public CallbackRelay(TimedCallback owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSatisfied() {
        return this.owner.isActive();
    }

    @Override
    public void onResult(TimedRequest request, TaskState state, Object details) {
        TimedCallback callback = this.owner;
        // An answer to a request that was replaced or dropped meanwhile is ignored.
        if (callback.pendingTask != request) {
            return;
        }
        callback.pendingTask = null;
        if (state == TaskState.READY) {
            callback.schedule();
        } else {
            callback.finishWith(state.name());
        }
    }
}
