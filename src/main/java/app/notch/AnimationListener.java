/*
 * Consumes spring size updates during a notch resize, turning each one into a window offset and,
 * once far enough along, one pending update request. Updates are ignored after the resizer is
 * closed, or when a range controller is given and is no longer valid. Offsets are interpolated
 * linearly on the width between the from and to positions. They are applied only while the
 * resizer's views are not detached.
 */
package app.notch;

import java.util.function.Consumer;

public final class AnimationListener implements Consumer {
    public final NotchResizer target;
    public final RangeController filter;
    public final boolean reverse;
    public final int fallbackValue;
    public final int fromPosition;
    public final int toPosition;
    public final int startValue;
    public final int endValue;
    public final double progressThreshold;

    public AnimationListener(NotchResizer target, RangeController filter, boolean reverse, int fallbackValue, int fromPosition, int toPosition, int startValue, int endValue, double progressThreshold) {
        this.target = target;
        this.filter = filter;
        this.reverse = reverse;
        this.fallbackValue = fallbackValue;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.progressThreshold = progressThreshold;
    }

    @Override
    public final void accept(Object obj) {
        SpringSize size = (SpringSize) obj;
        NotchResizer resizer = this.target;
        if (resizer.closed) {
            return;
        }
        RangeController filter = this.filter;
        if (filter == null || filter.isStillValid()) {
            boolean reverse = this.reverse;
            if (filter != null) {
                // The controller follows the width when reversed and the height otherwise.
                filter.setProgress(reverse ? size.width : size.height);
            }
            boolean detached = resizer.isViewsDetached();
            NativeWindowOwner state = resizer.state;
            int value;
            if (!detached) {
                int from = this.fromPosition;
                int to = this.toPosition;
                int start = this.startValue;
                // With notch state 1 and a non-zero fallback, the offset runs from startValue to
                // fallbackValue. Otherwise it runs from endValue to startValue, and only when
                // those differ and flagA is false. Example: from 0, to 100, start 10, fallback 50,
                // width 25 gives round(40 * 0.25 + 10) = 20.
                if (state.notchState == 1 && (value = this.fallbackValue) != 0) {
                    int width = size.width;
                    // Equal positions would divide by zero, so the fallback value is then applied
                    // unchanged.
                    if (from != to) {
                        // Interpolate from the start value towards the fallback value by the width progress.
                        float fromF = from;
                        float startF = start;
                        value = Math.round((value - startF) * ((width - fromF) / (to - fromF)) + startF);
                    }
                    resizer.updateWindowOffset(value, reverse);
                } else {
                    int end = this.endValue;
                    // Equal start and end values give no movement, so no offset update is sent.
                    if (start != end && !state.flagA) {
                        state.getClass();
                        int width = size.width;
                        if (from != to) {
                            // Interpolate from the end value towards the start value by the width progress.
                            float fromF = from;
                            float endF = end;
                            start = Math.round((start - endF) * ((width - fromF) / (to - fromF)) + endF);
                        }
                        resizer.updateWindowOffset(start, reverse);
                    }
                }
            }
            // resizePending is set before posting, so later updates past the threshold post
            // nothing while the flag stays true.
            if (size.progress >= this.progressThreshold && !resizer.resizePending) {
                resizer.resizePending = true;
                state.postPendingUpdate();
            }
        }
    }
}
