/*
 * Delayed task for a NotifQueue that runs only if the queue's session id still equals the token it
 * was created with and the queue is ready. Kinds 0 and 1 both set the queue state to 3 and call
 * scheduleNext, and any other kind calls dispatchNext.
 */
package app.notch;

public final class TimedRunnable2 implements Runnable {
    public final int kind;
    public final NotifQueue owner;
    public final long token;

    public TimedRunnable2(NotifQueue owner, long token, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NotifQueue queue = owner;
                // A changed session id means the task belongs to an earlier session, so it does
                // nothing.
                if (token != queue.sessionId || !queue.isReady()) {
                    return;
                }
                // The state is set before scheduleNext runs, so scheduleNext sees state 3.
                queue.state = 3;
                queue.scheduleNext();
                break;
            }
            case 1: {
                NotifQueue queue = owner;
                if (token != queue.sessionId || !queue.isReady()) {
                    return;
                }
                queue.state = 3;
                queue.scheduleNext();
                break;
            }
            default: {
                NotifQueue queue = owner;
                long dispatchToken = token;
                // Same staleness and readiness check as the other kinds, with the two tests in the
                // opposite order.
                if (!queue.isReady() || dispatchToken != queue.sessionId) {
                    return;
                }
                queue.dispatchNext();
                break;
            }
        }
    }
}
