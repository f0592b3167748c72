/*
 * Tracks a session bound to an accessibility service with a timestamp, and sorts it into active,
 * recent or otherwise. A static helper checks that a view is laid out at a given size in either
 * orientation.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

public final class TimedSessionState {
    public Object owner;
    public boolean bound;
    public long timestamp;
    public boolean active;

    /**
     * timestamp is kept, so an unbound session can still count as recent in sessionState.
     */
    public void reset() {
        owner = null;
        bound = false;
        active = false;
    }

    public boolean matches(MyAccesibilityService service, long token) {
        // owner is compared with the service by identity.
        return bound && owner == service && timestamp == token;
    }

    public int sessionState(long now) {
        if (active) return 3;
        // Returns 3 when active, and 1 when unbound with a positive timestamp less than 30 minutes
        // old; otherwise 2. Example: with timestamp 1000, now 1,800,999 gives 1, while now
        // 1,801,000 or any now below 1000 gives 2.
        return !bound && timestamp > 0 && now >= timestamp && now - timestamp < 30 * 60 * 1000L
                ? 1
                : 2;
    }

    public static boolean isViewSized(View view, int width, int height, boolean exact) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // exact false swaps the dimensions: width 100 and height 50 then expect a view 50 wide by
        // 100 high. Both the layout params and the measured size must match.
        int targetWidth = exact ? width : height;
        int targetHeight = exact ? height : width;
        return params != null
                && params.width == targetWidth
                && params.height == targetHeight
                && view.getWidth() == targetWidth
                && view.getHeight() == targetHeight;
    }
}
