/*
 * Runnable that animates an ActionBarOverlayLayout's top action bar. Kind 0 slides it back to
 * translationY 0, and any other kind slides it up by its full height. Both first stop any running
 * hide-offset animations. Both then store the new animator on the layout, so a later call can halt
 * it.
 */
package app.notch;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class OverlayAnimationTask implements Runnable {
    public final int kind;
    public final ActionBarOverlayLayout layout;

    public OverlayAnimationTask(ActionBarOverlayLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                layout.haltActionBarHideOffsetAnimations();
                layout.mCurrentActionBarTopAnimator = layout.mActionBarTop.animate().translationY(0.0f)
                        .setListener(layout.mTopAnimatorListener);
                return;
            default:
                layout.haltActionBarHideOffsetAnimations();
                layout.mCurrentActionBarTopAnimator = layout.mActionBarTop.animate()
                        .translationY(-layout.mActionBarTop.getHeight())
                        .setListener(layout.mTopAnimatorListener);
        }
    }
}
