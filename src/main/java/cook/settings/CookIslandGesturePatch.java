/*
 * Decides whether a touch falls on the left half of the island's collapsed layout. It gets that
 * layout from the active native window owner and compares the touch's raw screen X with the
 * layout's on-screen left edge. It returns false for a null event, a missing owner or layout, or a
 * zero width.
 */
package cook.settings;

import android.view.MotionEvent;
import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import app.notch.NativeWindowOwner;

public final class CookIslandGesturePatch {
    private CookIslandGesturePatch() {
    }

    public static boolean isPhysicalLeft(MotionEvent event) {
        if (event == null) {
            return false;
        }
        View overlay = null;
        try {
            // The island's collapsed layout, as the program's gesture snapshot measures it.
            NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
            overlay = owner == null ? null : owner.views.realCollapsedLayout;
            if (overlay != null) {
                int width = overlay.getWidth();
                if (width > 0) {
                    int[] location = new int[2];
                    overlay.getLocationOnScreen(location);
                    // For example, with the layout at screen x 100 and width 200, a raw X of 180
                    // gives 80 <= 100 and returns true, while a raw X of 250 gives 150 and returns
                    // false; the exact midpoint counts as left.
                    return event.getRawX() - (float) location[0] <= width / 2f;
                }
            }
        } catch (Throwable ignored) {
            // Fall back to the view-relative coordinate when the screen position can't be read
            if (overlay != null) {
                try {
                    int width = overlay.getWidth();
                    // Reached only when the overlay was found before the exception; it compares
                    // the event's own X with the same half width instead of its screen position.
                    return width > 0 && event.getX() <= width / 2f;
                } catch (Throwable ignoredFallback) {
                }
            }
        }
        return false;
    }
}
