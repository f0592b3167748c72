package app.notch;

import android.view.SurfaceControl;

import cook.display.CookOrientationRootLayout;

/**
 * Records the offsets a surface transaction committed, and can finish a pending orientation
 * transition.
 */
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
        OrientationRenderer renderer = callback.renderer;
        int generation = renderer.generation;
        // A commit from an older frame generation is ignored, so stale offsets never overwrite
        // newer ones.
        if (callback.generation == generation) {
            int committedX = renderer.committedX = this.offsetX;
            int committedY = renderer.committedY = offsetY;
            // The transition must also belong to this root layout, be active, be awaiting a commit
            // and be in phase 3.
            if (applyRotation) {
                CookOrientationRootLayout rootLayout = renderer.rootLayout;
                PendingTransition transition = OrientationTransitions.pending;
                // Completes the pending transition once the committed values match its target.
                if (transition != null && transition.rootLayout == rootLayout && OrientationTransitions.isActive(transition) && transition.awaitingCommit && OrientationTransitions.state.phase == 3 && committedX == transition.targetX && committedY == transition.targetY) {
                    OrientationTransitions.complete(transition);
                }
            }
        }
    }
}
