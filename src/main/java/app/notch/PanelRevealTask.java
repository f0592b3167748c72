/*
 * Finishes a notch reveal step on a NotchResizer once its guards pass: views still attached, the
 * RangeController absent or still valid, and the state either animating or at stage 3. Mode 0
 * forces the collapsed layout back to full alpha with layout mode 1, may hide the views, and
 * refreshes preferences last. Any other mode refreshes preferences first, then resets the resizer
 * to idle when the notch should show.
 */
package app.notch;

public final class PanelRevealTask implements Runnable {
    public final NotchResizer panel;
    public final RangeController condition;
    public final int mode;
    public final int stage;

    /**
     * Mode is the fourth argument and stage the third, the reverse of the order in which the
     * constructor stores them.
     */
    public PanelRevealTask(NotchResizer notchResizer, RangeController rangeController, int i, int i2) {
        this.mode = i2;
        this.panel = notchResizer;
        this.condition = rangeController;
        this.stage = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NotchResizer notchResizer = this.panel;
                if (!notchResizer.isViewsDetached()) {
                    RangeController rangeController = this.condition;
                    // Stage 3 lets the step run even when the state is not animating, and a null
                    // controller counts as valid.
                    if ((rangeController == null || rangeController.isStillValid()) && (notchResizer.state.isAnimating() || this.stage == 3)) {
                        NativeWindowOwner nativeWindowOwner = notchResizer.state;
                        if (!nativeWindowOwner.isNotchHidden()) {
                            if (nativeWindowOwner.shouldShowNotch()) {
                                NotchViews notchViews = notchResizer.viewTree;
                                // Cancelling first stops a running animation from changing alpha
                                // after the values below are set.
                                notchViews.realCollapsedLayout.animate().cancel();
                                notchViews.realCollapsedLayout.setAlpha(0.0f);
                                // The field is written directly, bypassing setLayoutMode, so the
                                // following setLayoutMode(1) always starts from 0.
                                nativeWindowOwner.layoutMode = 0;
                                notchViews.realCollapsedLayout.setAlpha(1.0f);
                                nativeWindowOwner.setLayoutMode(1);
                            }
                            // This check runs whether or not the block above ran, so layoutMode
                            // may already be 1 from an earlier step. The views are hidden only in
                            // that mode.
                            if (nativeWindowOwner.orientationState < 0 || nativeWindowOwner.hideRequested) {
                                if (nativeWindowOwner.layoutMode == 1) {
                                    notchResizer.setViewVisibility(4);
                                }
                            }
                            nativeWindowOwner.refreshPrefs();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                NotchResizer notchResizer = this.panel;
                if (!notchResizer.isViewsDetached()) {
                    RangeController rangeController = this.condition;
                    if ((rangeController == null || rangeController.isStillValid()) && (notchResizer.state.isAnimating() || this.stage == 3)) {
                        NativeWindowOwner nativeWindowOwner = notchResizer.state;
                        if (!nativeWindowOwner.isNotchHidden()) {
                            nativeWindowOwner.refreshPrefs();
                            // Unlike mode 0, preferences are refreshed before the show check and
                            // also when the notch should not show.
                            if (nativeWindowOwner.shouldShowNotch()) {
                                notchResizer.resetToIdle();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
