package app.notch;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

/**
 * Screen size and cutout of the default display: whether a cutout exists, whether the screen is
 * landscape, and the cutout's safe inset on the edge it sits on.
 */
public final class CutoutInfo {
    public final int width;
    public final int height;
    public final boolean hasCutout;
    public final boolean landscape;
    public final int inset;
    public final boolean expanded;

    public CutoutInfo(int width, int height, boolean hasCutout, boolean landscape, int inset, boolean expanded) {
        this.width = width;
        this.height = height;
        this.hasCutout = hasCutout;
        this.landscape = landscape;
        this.inset = inset;
        this.expanded = expanded;
    }

    /** Null when there is no window manager or the display reports no size. */
    public static CutoutInfo detect(Context context, WindowManager windowManager, boolean expanded) {
        if (context == null || windowManager == null) {
            return null;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (width <= 0 || height <= 0) {
            return null;
        }
        boolean landscape = width > height;
        int inset = 0;
        boolean hasCutout = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = display.getCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                hasCutout = true;
                inset = landscape ? Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight())
                        : cutout.getSafeInsetTop();
            }
        }
        return new CutoutInfo(width, height, hasCutout, landscape, inset, expanded);
    }

    /**
     * The horizontal band the island may use: the whole width, less the cutout's inset on both
     * sides when the cutout sits on a side (landscape).
     */
    public NotchBounds bounds() {
        int side = landscape && hasCutout ? inset : 0;
        return new NotchBounds(side, 0, width - side, height);
    }
}
