package app.notch;

import android.graphics.RectF;
import android.view.View;

/** Screen-coordinate bounds of a view, transforms and scrolls included. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * False, leaving out unchanged, when the view is detached, empty or not under its root.
     */
    public static boolean getBoundsOnScreen(View view, RectF out) {
        RectF bounds = new RectF();
        if (!CookUtils.computeViewBoundsInRoot(view, bounds)) {
            return false;
        }
        int[] rootLocation = new int[2];
        view.getRootView().getLocationOnScreen(rootLocation);
        bounds.offset(rootLocation[0], rootLocation[1]);
        out.set(bounds);
        return true;
    }
}
