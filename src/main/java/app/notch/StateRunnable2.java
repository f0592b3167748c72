/*
 * Applies one on/off change to the static state held in NotchFocusController. action 0 retires the
 * current focus and may clear the overlay; actions 1 to 5 post or hide pages 13, 3, 23, 17 and 11,
 * releasing focus before posting; any other action posts or hides page 4. Every branch stops early
 * when refreshServiceState() returns false, and several skip the change when their stored flag
 * already equals enabled.
 */
package app.notch;

import android.os.SystemClock;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class StateRunnable2 implements Runnable {
    /**
     * Selects the branch in run; values other than 0 to 5 fall to the page 4 branch.
     */
    public final int action;
    /**
     * true shows a page and false hides it; action 0 reads it as a condition instead.
     */
    public final boolean enabled;

    public StateRunnable2(int action, boolean enabled) {
        this.action = action;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                // The focused layout is remembered and focus retired before the service check, so
                // this happens even when the method returns early.
                if (NotchFocusController.activeFocus != null) {
                    NotchFocusController.focusedLayout = NotchFocusController.activeFocus.notchLayout;
                }
                NotchFocusController.retireFocus();
                // Goes on only if the service state refreshes and either spareFlagI was set or
                // enabled is true; the focus-related fields are then reset.
                if (!NotchFocusController.refreshServiceState() || !(NotchFocusController.spareFlagI || enabled)) return;
                NotchFocusController.spareFlagI = false;
                NotchFocusController.focusedNotification = null;
                NotchFocusController.ticketFlagV = false;
                NotchFocusController.stateRef = null;
                NotchFocusController.stateFunc = null;
                DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
                if (scroller != null) {
                    NotchFocusController.dynamicFunctionOf(scroller.getCurrentPageView());
                }
                int pick = NotchFocusController.pickPage(scroller);
                // When enabled and the picked page is neither 17 nor 11 but ranks above page 6,
                // the overlay is left alone, and only a current page of 6 is cleared.
                if (enabled && pick != 17 && pick != 11 && NotchFocusController.pageRank(pick) > NotchFocusController.pageRank(6)) {
                    if (NotchFocusController.currentPage == 6) {
                        NotchFocusController.currentPage = -1;
                    }
                    return;
                }
                // When disabled, the overlay is cleared only if page 6 is current, or if the
                // ticket epoch matches, a scroller exists and its current page maps to 6.
                if (!enabled && NotchFocusController.currentPage != 6 &&
                        (NotchFocusController.ticketEpoch != NotchFocusController.epoch ||
                         scroller == null || NotchFocusController.dynamicFunctionOf(scroller.getCurrentPageView()) != 6)) {
                    return;
                }
                // Reached when enabled with page 17, page 11 or a page ranked no higher than 6, or
                // when the disabled checks above pass.
                NotchFocusController.currentPage = -1;
                NotchFocusController.generation++;
                NotchFocusController.cancelHide();
                NotchFocusController.ticketFlagU = true;
                NotchFocusController.dispatchClearOverlay();
            }
            case 1 -> {
                // slot13Flag makes repeated calls with the same value return at once, so page 13
                // is not posted or hidden twice.
                if (!NotchFocusController.refreshServiceState() || NotchFocusController.slot13Flag == enabled) return;
                if (enabled) NotchFocusController.releaseFocus();
                NotchFocusController.slot13Flag = enabled;
                if (enabled) {
                    NotchFocusController.ticketFlagT = false;
                    if (SystemClock.elapsedRealtime() >= 0L) {
                        NotchFocusController.postPage(13, false);
                    }
                } else {
                    NotchFocusController.hidePage(13);
                }
            }
            // Pages 3 and 23 have no stored flag, so every call posts or hides again.
            case 2 -> {
                if (!NotchFocusController.refreshServiceState()) return;
                if (enabled) { NotchFocusController.releaseFocus(); NotchFocusController.postPage(3, false); }
                else NotchFocusController.hidePage(3);
            }
            case 3 -> {
                if (!NotchFocusController.refreshServiceState()) return;
                if (enabled) { NotchFocusController.releaseFocus(); NotchFocusController.postPage(23, false); }
                else NotchFocusController.hidePage(23);
            }
            // Pages 17 and 11 follow the page 13 pattern: the flag is updated, focus released and
            // ticketFlagT cleared before posting.
            case 4 -> {
                if (!NotchFocusController.refreshServiceState() || NotchFocusController.slot17Flag == enabled) return;
                NotchFocusController.slot17Flag = enabled;
                if (enabled) {
                    NotchFocusController.releaseFocus();
                    NotchFocusController.ticketFlagT = false;
                    NotchFocusController.postPage(17, false);
                } else NotchFocusController.hidePage(17);
            }
            case 5 -> {
                if (!NotchFocusController.refreshServiceState() || NotchFocusController.slot11Flag == enabled) return;
                NotchFocusController.slot11Flag = enabled;
                if (enabled) {
                    NotchFocusController.releaseFocus();
                    NotchFocusController.ticketFlagT = false;
                    NotchFocusController.postPage(11, false);
                } else NotchFocusController.hidePage(11);
            }
            default -> {
                if (!NotchFocusController.refreshServiceState()) return;
                // The first default run only records enabled in slot4Flag and shows nothing; later
                // runs post or hide page 4 only when the value changes.
                if (!NotchFocusController.spareFlagK) {
                    NotchFocusController.spareFlagK = true;
                    NotchFocusController.slot4Flag = enabled;
                    return;
                }
                if (NotchFocusController.slot4Flag == enabled) return;
                NotchFocusController.slot4Flag = enabled;
                if (enabled) NotchFocusController.postPage(4, false);
                else NotchFocusController.hidePage(4);
            }
        }
    }
}
