/*
 * State for one accessibility service connection, tested by matches against a service and version,
 * plus a static check of a view's measured and declared size.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

/**
 * 无障碍服务连接的临时状态。
 */
public final class AccessibilityWindowState {
    public MyAccesibilityService service;

    public long timestamp;

    public boolean active;

    public int count;

    public boolean flagged;

    /** 判断窗口一边等于 target，另一边在 small/large 两个尺寸之间且至少有一处为 large。 */
    public static boolean isMatchingSize(View window, int small, int large, int target, boolean width) {
        ViewGroup.LayoutParams params = window.getLayoutParams();
        if (params == null || large <= small) {
            return false;
        }
        int measured = width ? window.getWidth() : window.getHeight();
        int declared = width ? params.width : params.height;
        int other = width ? window.getHeight() : window.getWidth();
        int otherDeclared = width ? params.height : params.width;
        // Both the measured and the declared size on the other axis must equal target. On the
        // tested axis, each must be exactly small or large, and at least one of them must be
        // large. Example with width true, small 100, large 200, target 50: measured 200×50 with
        // declared 100×50 matches, but 100 both measured and declared does not.
        return other == target
                && otherDeclared == target
                && (measured == small || measured == large)
                && (declared == small || declared == large)
                && (measured == large || declared == large);
    }

    /** Disarms the state: no service, not active, not flagged, count 0. */
    public void reset() {
        service = null;
        active = false;
        flagged = false;
        count = 0;
    }

    /**
     * reset keeps timestamp, yet matches still fails afterwards because active is false.
     */
    public boolean matches(MyAccesibilityService candidate, long version) {
        return active && service == candidate && timestamp == version;
    }
}
