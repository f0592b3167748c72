/*
 * Handles a committed surface transaction. When the callback's generation still matches the
 * renderer's epoch, the committed offsets are stored on the renderer. With applyRotation set, a
 * waiting orientation ticket for the same layout is then activated if the stored values match its
 * requested size.
 */
package app.notch;

import android.view.SurfaceControl;

import cook.display.CookOrientationRootLayout;

public final class TransactionCommitListener2 implements SurfaceControl.TransactionCommittedListener {
    public final FrameRenderCallback owner;
    public final int offsetX;
    public final int offsetY;
    public final boolean applyRotation;

    public TransactionCommitListener2(FrameRenderCallback owner, int offsetX, int offsetY, boolean applyRotation) {
        this.owner = owner;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.applyRotation = applyRotation;
    }

    @Override
    public final void onTransactionCommitted() {
        FrameRenderCallback callback = this.owner;
        PinnedSurface renderer = callback.renderTarget;
        int generation = renderer.epoch;
        // A generation that no longer matches the epoch leaves the renderer untouched.
        if (callback.generation == generation) {
            // offsetX is stored in bufferIndex and offsetY in lastRotation; these stored values
            // are what the ticket check compares with requestedWidth and requestedHeight.
            int committedX = renderer.bufferIndex = this.offsetX;
            int committedY = renderer.lastRotation = offsetY;
            if (applyRotation) {
                CookOrientationRootLayout rootLayout = renderer.layout;
                PendingLayoutRequest transition = NotchOrientation.activeTicket;
                // Completes the pending transition once the committed values match its target.
                if (transition != null && transition.layout == rootLayout && NotchOrientation.isTicketValid(transition) && transition.ready && NotchOrientation.ticketState.state == 3 && committedX == transition.requestedWidth && committedY == transition.requestedHeight) {
                    NotchOrientation.onTicketActivated(transition);
                }
            }
        }
    }
}
