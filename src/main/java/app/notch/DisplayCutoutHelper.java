/*
 * Static pass-through wrappers over the platform DisplayCutout. One method builds a cutout from a
 * rect and a list of rects; the others read its bounding rects and each of its four safe insets.
 */
package app.notch;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;

/**
 * Declared abstract so it is never instantiated; every member is static.
 */
public abstract class DisplayCutoutHelper {
    /**
     * The first argument goes to the platform constructor's safe-insets parameter, whatever its
     * local name; each rect in the list marks one cutout area.
     */
    public static DisplayCutout createDisplayCutout(Rect boundingRect, List<Rect> boundingRects) {
        return new DisplayCutout(boundingRect, boundingRects);
    }

    public static List<Rect> getBoundingRects(DisplayCutout displayCutout) {
        return displayCutout.getBoundingRects();
    }

    public static int getSafeInsetBottom(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetTop();
    }
}
