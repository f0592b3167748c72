package app.notch;

/**
 * A posted end of a quick-screenshot ticket, chosen by kind: 0 the ticket timed out, 1 it was
 * cancelled. A finished ticket ignores both.
 */
public final class TicketRunnable implements Runnable {
    public final QuickScreenshotTicket ticket;
    public final int kind;

    public TicketRunnable(QuickScreenshotTicket ticket, int kind) {
        this.ticket = ticket;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.ticket.cancelWith("timeout");
                return;
            case 1:
                this.ticket.cancelWith("cancel");
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
