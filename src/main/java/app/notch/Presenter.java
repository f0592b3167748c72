package app.notch;

import android.view.ViewTreeObserver;

import eightbitlab.com.blurviewlib.BlurController;
import eightbitlab.com.blurviewlib.BlurTarget;
import eightbitlab.com.blurviewlib.BlurView;

/**
 * The blur backend used where SnapshotView is not supported: the blurred content is taken again
 * on every draw of the target, so before each draw (PreDrawDispatcher kind 4) refresh() redraws
 * the blur view.
 */
public final class Presenter implements BlurController {
    public final BlurView anchor;
    public final BlurTarget target;
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawDispatcher(this, 4);
    public int overlayColor;
    public boolean started;

    public Presenter(BlurView anchor, BlurTarget target, int overlayColor) {
        this.anchor = anchor;
        this.target = target;
        this.overlayColor = overlayColor;
    }

    /** The target is about to draw: the blur view draws again over it. */
    public final void refresh() {
        if (this.started) {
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
