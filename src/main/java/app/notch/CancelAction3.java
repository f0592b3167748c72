/*
 * Cancels the pending main-thread call, then hides the panel with hide(true) only if the panel's
 * ticket still equals the ticket captured at construction; any other ticket leaves the panel as it
 * is.
 */
package app.notch;

/** Cancels the pending call and finishes the panel if it still holds the same ticket. */
public final class CancelAction3 implements Cancelable {
    public final int mode;
    public final NoticePanel owner;
    public final MainThreadSubscriber call;
    public final long token;

    public CancelAction3(NoticePanel owner, MainThreadSubscriber call, long expectedTicket, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.call = call;
        this.token = expectedTicket;
    }

    @Override
    public void cancel() {
        // Every mode runs the same steps, so mode does not change the outcome.
        switch (mode) {
            case 0: {
                NoticePanel owner = this.owner;
                call.cancel();
                if (owner.ticket == token) {
                    owner.hide(true);
                }
                return;
            }
            default: {
                NoticePanel owner = this.owner;
                call.cancel();
                if (owner.ticket == token) {
                    owner.hide(true);
                }
                return;
            }
        }
    }
}
