/*
 * Result callback that ignores the result value and posts a failure task for its request to the
 * owner. Mode 0 posts that task with code 1, any other mode with code 0. The error, possibly null,
 * is passed along either way.
 */
package app.notch;

/** Hands a request's outcome back to its owner, in one of two modes. */
public final class RequestCallback2 implements ResultCallback12 {
    public final int mode;
    public final MainThreadTask owner;
    public final long requestId;

    public RequestCallback2(MainThreadTask owner, long requestId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onResult(Object result, Exception error) {
        switch (this.mode) {
            case 0:
                this.owner.post(new AsyncFailureTask(this.owner, this.requestId, error, 1));
                break;
            default:
                this.owner.post(new AsyncFailureTask(this.owner, this.requestId, error, 0));
                break;
        }
    }
}
