package app.notch;

/**
 * Main-thread request from NotchFocusController. Kind 1 asks for a ticket pass over the current
 * scroller: while a pass runs it is only marked for a rerun, and at most one pass is posted.
 */
public final class DeferredFocusAction implements Runnable {
    public final int kind;

    public DeferredFocusAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (NotchFocusController.ticketRunning) {
            NotchFocusController.ticketRerun = true;
            return;
        }
        if (NotchFocusController.ticketPosted) {
            return;
        }
        NotchFocusController.ticketPosted = true;
        NotchFocusController.mainHandler.post(new ShowSuccessTask(NotchPageManager.getCurrentScroller(), 14));
    }
}
