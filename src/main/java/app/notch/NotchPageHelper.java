package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/** Page work for a notch scroller leaving its window. */
public final class NotchPageHelper {
    private NotchPageHelper() {
    }

    /**
     * The scroller was detached: its page state stops expanding, and a page build still running
     * for it is cancelled and dropped (as NotchPageManager.handleDetached does).
     */
    public static void hideNotchPage(DynamicNotchScroller scroller) {
        NotchState2 state = NotchPageManager.getOrCreateState(scroller);
        if (state == null) {
            return;
        }
        state.expandPending = false;
        state.expanded = false;
        NotchScrollerState build = state.build;
        if (build != null && build.scroller == scroller) {
            NotchPageManager.handleDetached(build);
        }
    }
}
