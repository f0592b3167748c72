/*
 * Performs one deferred step for a DynamicNotchScroller, chosen by the action code fixed at
 * construction, so one class can be posted for every kind of step. Actions 1, 6 and 7 keep the
 * shared NotchState2 in line with the page on screen. Action 7 marks the state expanded and posts
 * action 1, action 1 pushes a changed current page into the state, and action 6 collapses it and
 * resets lastPageId. The other actions hide the page, step to a neighbour page, replay a long
 * press, or end a size change.
 */
package app.notch;

import android.view.MotionEvent;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class ScrollerRunnable implements Runnable {
    public final int action;
    public final DynamicNotchScroller scroller;

    public ScrollerRunnable(DynamicNotchScroller scroller, int action) {
        this.action = action;
        this.scroller = scroller;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                DynamicNotchScroller scroller = this.scroller;
                NotchPageHelper.hideNotchPage(scroller);
                return;
            }
            case 1: {
                DynamicNotchScroller scroller = this.scroller;
                NotchState2 state = NotchPageManager.getOrCreateState(scroller);
                // The page sync only runs while expanded and with no scroll, gesture or settle in
                // progress, so it never retargets mid-motion.
                if (state != null && state.expanded && !state.scrolling && !state.gesturing && !state.settling) {
                    FlexibleRelativeLayout currentPageView = scroller.getCurrentPageView();
                    if (NotchPageManager.getVisiblePages(scroller).contains(currentPageView)) {
                        int page = NotchPageManager.getPageId(currentPageView);
                        // lastPageId makes the sync happen once per page change: after a move from
                        // page 3 to page 4 the first pass updates the state, and later passes see
                        // 4 and do nothing.
                        if (state.lastPageId != page) {
                            NotchPageManager.setTargetPage(state, page, true, true);
                            NotchPageManager.updateVisibleIndexes(state, NotchPageManager.getVisiblePages(scroller));
                            state.lastPageId = page;
                        }
                    }
                }
                return;
            }
            case 2: {
                DynamicNotchScroller scroller = this.scroller;
                // Steps toward stepDirection only when the finger is up and at least two pages are
                // visible; otherwise the scroll is ended.
                if (!(scroller.isTouching) && scroller.visiblePages.size() >= 2) {
                    scroller.scrollToNeighbor(scroller.stepDirection);
                    return;
                }
                scroller.finishScroll();
                return;
            }
            // Runs the interaction host's target, which must be a DelayedRunnable or the cast
            // throws.
            case 3:
                ((DelayedRunnable) this.scroller.interactionHost.target).run();
                return;
            case 4: {
                DynamicNotchScroller scroller = this.scroller;
                // The flag is set before the replay and stays set even when there is no stored
                // down event or no touch controller.
                scroller.longPressTriggered = true;
                MotionEvent event = scroller.downEvent;
                if (event != null) {
                    IslandTouchController touch = scroller.touchController;
                    if (touch != null) {
                        // Replays the stored down event against the long-press target through the
                        // touch controller.
                        touch.onTouch(scroller.longPressTarget, event);
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                DynamicNotchScroller scroller = this.scroller;
                scroller.sizeChanging = false;
                scroller.sizeChangePending = false;
                // Both size-change flags are cleared first; a layout that happened during the
                // change is then redone after the transient states are cleared.
                if (scroller.laidOutDuringSizeChange) {
                    scroller.laidOutDuringSizeChange = false;
                    scroller.clearTransientStates();
                    scroller.requestLayout();
                    return;
                }
                return;
            }
            case 6: {
                DynamicNotchScroller scroller = this.scroller;
                NotchState2 state = NotchPageManager.getOrCreateState(scroller);
                // Collapses the state; the page sync below runs only when no scroll or gesture is
                // active, yet lastPageId is reset on both paths.
                if (state != null && state.expanded) {
                    state.expandPending = false;
                    state.expanded = false;
                    if (!state.scrolling && !state.gesturing) {
                        FlexibleRelativeLayout currentPageView = scroller.getCurrentPageView();
                        if (NotchPageManager.getVisiblePages(scroller).contains(currentPageView)) {
                            if (state.lastPageId != NotchPageManager.getPageId(currentPageView)) {
                                NotchPageManager.setTargetPage(state, NotchPageManager.getPageId(currentPageView), true, true);
                            }
                            NotchPageManager.updateVisibleIndexes(state, NotchPageManager.getVisiblePages(scroller));
                        } else if (state.attachedViews.contains(state.islandView)) {
                            // Reached when the current page is not among the visible pages; the
                            // island view is detached only if it is still attached.
                            NotchPageManager.detachIsland(state, scroller);
                        }
                        // Resetting to -1 makes the next action 1 pass treat the current page as
                        // new, unless its id is also -1.
                        state.lastPageId = -1;
                    } else {
                        state.lastPageId = -1;
                    }
                }
                return;
            }
            case 7: {
                DynamicNotchScroller scroller = this.scroller;
                NotchState2 state = NotchPageManager.getOrCreateState(scroller);
                // Expansion needs more than one visible page. Posting action 1 rather than calling
                // it puts the page sync in a later message on the scroller's thread.
                if (state != null && scroller.visiblePages.size() > 1) {
                    state.expandPending = true;
                    state.expanded = true;
                    scroller.post(new ScrollerRunnable(scroller, 1));
                }
                return;
            }
            default: {
                DynamicNotchScroller scroller = this.scroller;
                // Same rule as action 2, since more than one visible page is the same as at least
                // two.
                if (!(scroller.isTouching) && scroller.visiblePages.size() > 1) {
                    scroller.scrollToNeighbor(scroller.stepDirection);
                    return;
                }
                scroller.finishScroll();
                return;
            }
        }
    }
}
