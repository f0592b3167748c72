/*
 * A posted task that clears the overlay only if NotchFocusController still has the generation and
 * revealing page captured at construction. Otherwise running it changes nothing.
 */
package app.notch;

public final class DelayedResetTask implements Runnable {
    public final long generation;
    public final int page;

    public DelayedResetTask(int page, long generation) {
        this.generation = generation;
        this.page = page;
    }

    @Override
    public final void run() {
        if (this.generation == NotchFocusController.generation && NotchFocusController.revealingPage == this.page) {
            // The pending-task reference is dropped and the reveal flag set before the clear is
            // dispatched.
            NotchFocusController.pendingRevealTask = null;
            NotchFocusController.revealPending = true;
            NotchFocusController.dispatchClearOverlay();
        }
    }
}
