/*
 * Waits until a DynamicNotchScroller has laid out its current page, then reports success or
 * failure once. run checks that the waiter still matches NotchPageManager's current state,
 * accessibility service, scroller and session entry, and that the screen is free. It then asks
 * NotchPageManager to scroll to the page. If layout has not settled, the waiter registers itself
 * for pre-draw and detach events and re-runs on each pre-draw. finish ends the wait exactly once,
 * unregisters the listeners and posts the outcome to the main handler.
 */
package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class PreDrawWaiter implements Runnable, ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final PostedPanelUpdate callback;
    public boolean finished;
    public boolean listening;
    public int preDrawCount;
    public final NotchState2 notchState;
    public final DynamicNotchScroller scroller;
    public final ScrollerSession request;
    public final Runnable tracker;

    public PreDrawWaiter(NotchState2 notchControlHandler, DynamicNotchScroller dynamicNotchScroller, ScrollerSession session, PostedPanelUpdate update, Runnable runnable) {
        this.notchState = notchControlHandler;
        this.scroller = dynamicNotchScroller;
        this.request = session;
        this.callback = update;
        this.tracker = runnable;
    }

    /**
     * The finished flag makes repeated calls no-ops, so a late pre-draw or detach cannot report
     * twice. The outcome goes to a PreDrawFinishTask posted on NotchPageManager.mainHandler
     * instead of running inside the current callback.
     */
    public final void finish(boolean z) {
        if (!this.finished) {
            this.finished = true;
            if (this.listening) {
                DynamicNotchScroller dynamicNotchScroller = this.scroller;
                // A ViewTreeObserver that is no longer alive throws when it is used, so the
                // pre-draw listener is removed only from a live one.
                if (dynamicNotchScroller.getViewTreeObserver().isAlive()) {
                    dynamicNotchScroller.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                dynamicNotchScroller.removeOnAttachStateChangeListener(this);
            }
            ScrollerSession session = this.request;
            // The session's listener is cleared only if it still points here, so a different
            // waiter attached later stays hooked.
            if (session.listener == this) {
                session.listener = null;
            }
            NotchPageManager.mainHandler.post(new PreDrawFinishTask(this, z, 0));
        }
    }

    @Override
    public final boolean onPreDraw() {
        // Each frame is counted before the checks run again, and returning true lets the frame
        // draw.
        this.preDrawCount++;
        run();
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Losing the window while waiting ends the wait as a failure.
        finish(false);
    }

    @Override
    public final void run() {
        if (!this.finished) {
            NotchState2 current = NotchPageManager.state;
            NotchState2 controlHandler = this.notchState;
            // Any stale state, service, scroller or session falls through to finish(false).
            if (current == controlHandler && NotchPageManager.getAccessibilityService() == controlHandler.service) {
                DynamicNotchScroller dynamicNotchScroller = this.scroller;
                if (controlHandler.activityRef.get() == dynamicNotchScroller) {
                    ScrollerSession session = this.request;
                    // The session must still be the valid entry for its tag and serial and the
                    // only entry. No overlay may be shown, the scroller must be attached, and the
                    // device must not be busy.
                    if (NotchPageManager.findValidEntry(controlHandler, dynamicNotchScroller, session.tag, session.serial) == session && controlHandler.entries.size() == 1 && !NotchPageManager.isOverlayShown() && dynamicNotchScroller.isAttachedToWindow() && !NotchPageManager.isDeviceBusy()) {
                        // A negative scroll result means the page could not be reached, so waiting
                        // is pointless.
                        if (NotchPageManager.tryScrollToPage(controlHandler, dynamicNotchScroller) < 0) {
                            finish(false);
                            return;
                        }
                        View currentPageView = dynamicNotchScroller.getCurrentPageView();
                        // Layout counts as unsettled if a layout is pending, there is no current
                        // page, the scroller has no size, or the page's size differs from the
                        // scroller's.
                        if (dynamicNotchScroller.isLayoutRequested() || currentPageView == null || currentPageView.isLayoutRequested() || dynamicNotchScroller.getWidth() <= 0 || dynamicNotchScroller.getHeight() <= 0 || currentPageView.getWidth() != dynamicNotchScroller.getWidth() || currentPageView.getHeight() != dynamicNotchScroller.getHeight()) {
                            // Wait for up to three more pre-draw passes before giving up.
                            if (this.preDrawCount < 3 && dynamicNotchScroller.getViewTreeObserver().isAlive()) {
                                // Listeners are registered once, on the first unsettled run. Later
                                // pre-draws keep waiting until preDrawCount reaches 3; the third
                                // pre-draw that still sees no layout fails.
                                if (!this.listening) {
                                    this.listening = true;
                                    dynamicNotchScroller.getViewTreeObserver().addOnPreDrawListener(this);
                                    dynamicNotchScroller.addOnAttachStateChangeListener(this);
                                    return;
                                }
                                return;
                            }
                            finish(false);
                            return;
                        }
                        // On success the session is marked dirty and stamped with the handler's
                        // targetGeneration before the outcome is reported.
                        session.dirty = true;
                        session.lastTime = controlHandler.targetGeneration;
                        finish(true);
                        return;
                    }
                }
            }
            finish(false);
        }
    }
}
