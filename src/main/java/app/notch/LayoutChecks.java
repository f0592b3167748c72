package app.notch;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/** Checks on island layouts. */
public final class LayoutChecks {
    private LayoutChecks() {
    }

    /** A layout is marked while it is folded. */
    public static boolean isMarked(FlexibleRelativeLayout layout) {
        return layout != null && layout.getFoldStatus();
    }
}
