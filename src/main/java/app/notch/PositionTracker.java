package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

import eightbitlab.com.blurviewlib.BlurController;
import eightbitlab.com.blurviewlib.BlurTarget;
import eightbitlab.com.blurviewlib.BlurView;

/**
 * The blur backend used where SnapshotView is supported: it follows where the blur view sits over
 * its target. Before every draw of the target, PreDrawHandler (kind 10) refreshes both screen
 * positions and update() moves the blurred region to match.
 */
public final class PositionTracker implements BlurController {
    public final BlurView anchor;
    public final BlurTarget target;
    public final int[] anchorLocation = new int[2];
    public final int[] targetLocation = new int[2];
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawHandler(this, 10);
    public int overlayColor;
    /** Offset of the blur view inside its target, in pixels. */
    public int offsetX;
    public int offsetY;
    public boolean started;

    public PositionTracker(BlurView anchor, BlurTarget target, int overlayColor) {
        this.anchor = anchor;
        this.target = target;
        this.overlayColor = overlayColor;
    }

    /** Recomputes the offset from the two screen positions; a change redraws the blur view. */
    public final void update() {
        int x = this.anchorLocation[0] - this.targetLocation[0];
        int y = this.anchorLocation[1] - this.targetLocation[1];
        if (x != this.offsetX || y != this.offsetY) {
            this.offsetX = x;
            this.offsetY = y;
            this.anchor.invalidate();
        }
    }

    /** Releases: stops following the target. */
    @Override
    public final void b() {
        if (!this.started) {
            return;
        }
        this.started = false;
        this.target.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
    }

    /** Starts following the target's draws. */
    @Override
    public final void g() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.target.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        this.anchor.invalidate();
    }

    /** Sets the tint drawn over the blur. */
    @Override
    public final void h(int overlayColor) {
        if (this.overlayColor != overlayColor) {
            this.overlayColor = overlayColor;
            this.anchor.invalidate();
        }
    }
}
