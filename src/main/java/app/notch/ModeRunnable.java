/*
 * Runnable that performs one of three island actions on an IslandPresentation, selected by mode.
 * Mode 0 schedules the action directly, mode 1 runs it as a completion callback and then posts a
 * finalizer, and any other mode first runs a pending-notification task when that applies.
 */
package app.notch;

import android.widget.RelativeLayout;

import java.util.Objects;

public final class ModeRunnable implements Runnable {
    public final int mode;
    public final IslandPresentation owner;
    public final Runnable action;

    public ModeRunnable(IslandPresentation owner, Runnable action, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.schedule(this.action);
                return;
            case 1:
                IslandPresentation playerIsland = this.owner;
                Runnable onComplete = this.action;
                Defaults type = (Defaults) playerIsland.host.slider;
                Defaults episodeType = Defaults.NONE;
                IslandAnimationController animController = (IslandAnimationController) playerIsland.host.notchFixedBtn;
                // Any slider value other than Defaults.NONE flags the shared animation state for a
                // refresh before the callback runs.
                if (type != episodeType) {
                    animController.sharedState.pendingRefresh = true;
                }
                if (onComplete != null) {
                    onComplete.run();
                    // If the island is no longer active after the callback, nothing is posted;
                    // with a null callback this check is skipped and the finalizer is always
                    // posted.
                    if (!playerIsland.isActive()) {
                        return;
                    }
                }
                // The finalizer is posted on the page current at this point, after the callback
                // has run.
                RelativeLayout page = IslandAnimationController.asRelativeLayout(animController.pageStates.current());
                Runnable finalizer = new StateRunnable(playerIsland, 2);
                playerIsland.postDelayedGuarded(page, 0L, finalizer);
                return;
            default:
                IslandPresentation notificationIsland = this.owner;
                Runnable notificationAction = this.action;
                // While the small notification page is not shown and notifications are pending, run
                // the notification task first and the action after it
                if (((IslandAnimationController) notificationIsland.host.notchFixedBtn).pageStates.smallSlot(NotchLayoutType.NOTIFICATION).visibility != 0) {
                    IslandAnimationController animController2 = (IslandAnimationController) notificationIsland.host.notchFixedBtn;
                    // Requires suppression off and a non-null, non-empty notificationWindows list;
                    // otherwise the action is scheduled directly below.
                    if (!IslandSuppressor.suppressed && animController2.host.notificationWindows != null && !((IslandAnimationController) notificationIsland.host.notchFixedBtn).host.notificationWindows.isEmpty()) {
                        IslandAnimationController notificationAnimator = (IslandAnimationController) notificationIsland.host.notchFixedBtn;
                        Objects.requireNonNull(notificationAnimator);
                        IndexedCallable task = new IndexedCallable(notificationAnimator, 3);
                        // The action travels inside ConsumerCallback, which submitTask receives as
                        // the completion handler for the IndexedCallable.
                        ConsumerCallback onTaskComplete = new ConsumerCallback(notificationIsland, 5, notificationAction);
                        notificationIsland.submitTask(task, onTaskComplete);
                        return;
                    }
                }
                notificationIsland.schedule(notificationAction);
                return;
        }
    }
}
