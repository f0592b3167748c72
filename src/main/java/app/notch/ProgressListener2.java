package app.notch;

/**
 * Reports one step of a notification session back to it: kind 0 is a scheduled progress poll,
 * kind 1 the media source, kind 2 another source stage, kind 3 the ordinary admission. A result
 * tagged with an earlier stage's sequence is ignored.
 */
public final class ProgressListener2 implements Runnable, CallCallback {
    public final CallSession owner;
    public final long sequence;
    public final int kind;

    public ProgressListener2(CallSession owner, long sequence, int kind) {
        this.owner = owner;
        this.sequence = sequence;
        this.kind = kind;
    }

    /** The stage finished: an error goes to the session's error rules, success runs the next stage. */
    public final void onResult(Object value, Exception error) {
        owner.postOnHandler(() -> {
            if (error != null) {
                owner.onChildError(sequence, error);
            } else if (sequence == owner.sequence && owner.isLive()) {
                owner.advance();
            }
        });
    }

    /** The poll came due: the session goes on with its next stage. */
    @Override
    public final void run() {
        onResult(null, null);
    }
}
