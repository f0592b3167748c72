/*
 * Applies a show or hide request for one task id to the static focus state in NotchFocusController
 * and to the active island. Nothing runs unless refreshServiceState succeeds and the id is
 * positive. When showing the same function the visible island already displays, with no page
 * pending or revealing, the island is marked pending instead of dismissed. Otherwise it is
 * dismissed. The pending and revealing page fields, the stamp counter and the generation counter
 * are then adjusted for the show or hide case.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class DelayedAction2 implements Runnable {
    public final int taskId;
    public final boolean isShowing;

    public DelayedAction2(final int taskId, final boolean isShowing) {
        this.taskId = taskId;
        this.isShowing = isShowing;
    }

    @Override
    public final void run() {
        if (!NotchFocusController.refreshServiceState()) return;

        final int task = this.taskId;
        // Ids of zero or below are ignored.
        if (task <= 0) return;

        NotchFocusController.releaseFocus();
        final Handler mainHandler = MainThreadUtils.handler;
        NotchUtils.refreshActiveIsland();
        final NotchLayoutHolder island = NotchUtils.activeIsland;
        final boolean show = this.isShowing;

        if (island != null) {
            boolean shouldPend = false;
            // Only a show request can keep the island, and only if it is not already pending.
            if (show && !island.pending) {
                final DynamicState gestureState = island.gestureHelper;
                if (gestureState.isShown()) {
                    final FlexibleRelativeLayout dynamicLayout = gestureState.layout;
                    if (dynamicLayout.getTheDynamicFunction() != null){
                        final IslandType dynamicFunction = dynamicLayout.getTheDynamicFunction();
                        if (dynamicFunction.code == task &&
                                NotchFocusController.pendingPage <= 0 &&
                                NotchFocusController.revealingPage <= 0) {
                            shouldPend = true;
                        }
                    }
                }
            }
            if (!shouldPend) NotchUtils.dismissIsland(null, null);
            else {
                final DynamicState gestureState = island.gestureHelper;
                // One ahead of pendingStamp because the show branch below increments it, so the
                // two end equal, e.g. pendingStamp 4 gives stamp 5 and pendingStamp becomes 5.
                gestureState.stamp = NotchFocusController.pendingStamp + 1L;
                island.pending = true;
            }
        }

        // On hide the counter moves only if this task is the pending or revealing page.
        if (show || NotchFocusController.pendingPage == task || NotchFocusController.revealingPage == task)
            NotchFocusController.pendingStamp++;

        if (!show) {
            // On hide only task 7 clears ticketFlagV and bumps generation; on show any task does.
            if (task == 7 && NotchFocusController.ticketFlagV) {
                NotchFocusController.ticketFlagV = false;
                NotchFocusController.generation++;
            }
            if (NotchFocusController.pendingPage == task)
                NotchFocusController.pendingPage = -1;

            // Hiding the page being revealed cancels its scheduled reveal runnable and sets
            // revealPending before the overlay is cleared.
            if (NotchFocusController.revealingPage == task) {
                if (NotchFocusController.pendingRevealTask != null)
                    NotchFocusController.mainHandler.removeCallbacks(NotchFocusController.pendingRevealTask);
                NotchFocusController.pendingRevealTask = null;
                NotchFocusController.revealPending = true;
                NotchFocusController.dispatchClearOverlay();
            }
        } else {
            if (NotchFocusController.ticketFlagV) {
                NotchFocusController.ticketFlagV = false;
                NotchFocusController.generation++;
            }
            // A current page that equals the revealing page is reset to -1 before the reveal is
            // cancelled.
            if (NotchFocusController.revealingPage == NotchFocusController.currentPage)
                NotchFocusController.currentPage = -1;

            NotchFocusController.cancelReveal();
            NotchFocusController.pendingPage = task;
            // A deadline three seconds ahead on the elapsedRealtime clock.
            NotchFocusController.spareCounter = SystemClock.elapsedRealtime() + 3000L;
            NotchFocusController.dispatchClearOverlay();
        }
    }
}
