package app.notch;

import android.view.View;

/**
 * Runs when a swipe-out animation ends: kind 0 for the download band (DownloadIslandController,
 * token = its stateVersion), kind 1 for a standby clock page (StandbyClockController, token = its
 * generation). Only a dismissal still current by its token hides the view; the offset along the
 * swiped axis is then put back so the next show starts in place.
 */
public final class AnimationEndAction2 implements Runnable {
    public final Object owner;
    public final long token;
    public final boolean horizontal;
    public final int kind;

    public AnimationEndAction2(Object owner, long token, boolean horizontal, int kind) {
        this.owner = owner;
        this.token = token;
        this.horizontal = horizontal;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View view;
        if (kind == 0) {
            DownloadIslandController controller = (DownloadIslandController) owner;
            DownloadIslandController.ensureMainThread();
            if (!controller.isActive() || controller.stateVersion != token) {
                return;
            }
            view = controller.downloadLayout;
            controller.hideIfIdle(true);
        } else {
            StandbyClockController controller = (StandbyClockController) owner;
            if (controller.generation != token) {
                return;
            }
            controller.dismissing = false;
            view = controller.rootLayout;
            controller.tryHide(true);
        }
        if (view != null) {
            if (horizontal) {
                view.setTranslationX(0.0F);
            } else {
                view.setTranslationY(0.0F);
            }
        }
    }
}
