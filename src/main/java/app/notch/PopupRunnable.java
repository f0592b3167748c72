/*
 * Runnable whose action picks one of two popup jobs. Action 0 flushes pending panel invalidations:
 * mask bit 1 invalidates panel 0, and bit 0x1000 invalidates panel 108. Any other action shows
 * modePopup across the top of the window and fades modeView in when the content is already laid
 * out. Without a laid-out content root it just makes the view visible.
 */
package app.notch;

import android.view.Gravity;
import android.view.View;

public final class PopupRunnable implements Runnable {
    public final int action;
    public final PopupController popup;

    public PopupRunnable(PopupController popup, int action) {
        this.action = action;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PopupController popup = this.popup;
                if ((popup.pendingPanelFeatures & 1) != 0) {
                    popup.invalidatePanel(0);
                }

                if ((popup.pendingPanelFeatures & 0x1000) != 0) {
                    popup.invalidatePanel(108);
                }

                // The posted flag and the feature mask are both cleared after the checks, so the
                // bits read in this run are consumed.
                popup.panelInvalidatePosted = false;
                popup.pendingPanelFeatures = 0;
                return;
            default:
            PopupController popup2 = this.popup;
            popup2.modePopup.showAtLocation(popup2.modeView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            ViewAnimatorHelper preActionAnimation = popup2.fadeAnimation;
            // Any fade still running from an earlier show is cancelled before a new one starts.
            if (preActionAnimation != null) {
                preActionAnimation.cancelAnimation();
            }

            View appStateIcon = popup2.contentRoot;
            // Fading needs both decorReady and a non-null content root that has been laid out.
            boolean preActionVisible = popup2.decorReady && appStateIcon != null && appStateIcon.isLaidOut();

            if (preActionVisible) {
                popup2.modeView.setAlpha(0.0F);
                preActionAnimation = ViewTagCache.animate(popup2.modeView);
                preActionAnimation.setAlpha(1.0F);
                popup2.fadeAnimation = preActionAnimation;
                preActionAnimation.setListener2(new AnimatorCallback(this, 0));
            } else {
                popup2.modeView.setAlpha(1.0F);
                popup2.modeView.setVisibility(View.VISIBLE);
            }

            return;
        }
    }
}
