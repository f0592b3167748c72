package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/**
 * A step of the page focus or orientation transition for one generation, chosen by kind: 1 the
 * delayed hide of the focused page, 2 the page after a hide, 3 the delayed finish of a rotation,
 * 4 the end of the opening animation, 6 and 7 a layout pass, 8 the rotation after the closing
 * animation. A step whose generation has moved on does nothing.
 */
public final class TransitionAction implements Runnable {
    public final int kind;
    public final long generation;

    public TransitionAction(int kind, long generation) {
        this.kind = kind;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                if (this.generation != NotchFocusController.generation) {
                    return;
                }
                NotchFocusController.pendingHideTask = null;
                NotchFocusController.hidePage(NotchFocusController.currentPage);
                return;
            }
            case 2: {
                if (this.generation != NotchFocusController.generation || !NotchFocusController.refreshServiceState()) {
                    return;
                }
                DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
                if (!NotchFocusController.hasLiveService(scroller)) {
                    return;
                }
                // The best remaining page takes the place of the hidden one.
                int page = NotchFocusController.pickPage(scroller);
                if (page > 0) {
                    NotchFocusController.applyPageNow(scroller, page, false, this.generation, NotchFocusController.epoch,
                            NotchFocusController.service, false, null);
                }
                return;
            }
            case 3: {
                TransitionState state = NotchOrientation.transitionState;
                if (!state.complete(this.generation)) {
                    return;
                }
                NotchOrientation.pendingTransitionId = -1L;
                NotchOrientation.switching = false;
                NotchOrientation.lastDisplaySize = null;
                NotchOrientation.transitionProgress = 1.0f;
                NotchOrientation.scheduleRefresh();
                return;
            }
            case 4: {
                TransitionState state = NotchOrientation.transitionState;
                // The deferred details are shown once the opening animation of this generation ends.
                if (state.matchesGeneration(this.generation) && state.state == 4) {
                    state.state = 1;
                    NotchOrientation.openingAnimator = null;
                    NotchOrientation.onServiceRestored();
                }
                return;
            }
            case 6:
            case 7:
                NotchOrientation.runLayoutPass(this.generation);
                return;
            case 8:
                NotchOrientation.openingAnimator = null;
                NotchOrientation.completeRotation(this.generation);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
