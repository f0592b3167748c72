package app.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The display geometry the expanded island is laid out in: size, density, the cutout's safe
 * insets and the top cutout's horizontal extent (-1 when there is none), plus the clock text the
 * pill and the island make room for. keyframesFor turns a pill into pill/island keyframes.
 */
public final class GeometryHelper {
    public final int width;
    public final int height;
    public final float density;
    public final float textSize;
    /** Width of the widest clock text ("23:59" or "12:59") at textSize. */
    public final float timeWidth;
    public final float safeLeft;
    public final float safeTop;
    public final float safeRight;
    public final float safeBottom;
    public final float cutoutLeft;
    public final float cutoutRight;

    public GeometryHelper(int width, int height, float density, float textSize, float timeWidth, float safeLeft,
            float safeTop, float safeRight, float safeBottom, float cutoutLeft, float cutoutRight) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.textSize = textSize;
        this.timeWidth = timeWidth;
        this.safeLeft = safeLeft;
        this.safeTop = safeTop;
        this.safeRight = safeRight;
        this.safeBottom = safeBottom;
        this.cutoutLeft = cutoutLeft;
        this.cutoutRight = cutoutRight;
    }

    /**
     * Reads the geometry of a width x height display from the root view's insets. Returns null
     * for a non-positive size or density. Without insets (detached root, or below API 28) the safe
     * insets are 0 and there is no cutout.
     */
    public static GeometryHelper create(Context context, View rootView, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (width <= 0 || height <= 0 || density <= 0.0F) {
            return null;
        }
        // The clock text is 14 sp in the app font, as the pill draws it.
        float textSize = metrics.scaledDensity * 14.0F;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ContextHelper.applyFont(context, paint);
        paint.setTextSize(textSize);
        float timeWidth = paint.measureText(DateFormat.is24HourFormat(context) ? "23:59" : "12:59");
        float safeLeft = 0.0F;
        float safeTop = 0.0F;
        float safeRight = 0.0F;
        float safeBottom = 0.0F;
        float cutoutLeft = -1.0F;
        float cutoutRight = -1.0F;
        WindowInsets insets = rootView == null ? null : rootView.getRootWindowInsets();
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                safeLeft = cutout.getSafeInsetLeft();
                safeTop = cutout.getSafeInsetTop();
                safeRight = cutout.getSafeInsetRight();
                safeBottom = cutout.getSafeInsetBottom();
                // The cutout the island sits around is the one touching the top edge.
                for (Rect rect : cutout.getBoundingRects()) {
                    if (!rect.isEmpty() && rect.top <= 0) {
                        cutoutLeft = rect.left;
                        cutoutRight = rect.right;
                        break;
                    }
                }
            }
        }
        return new GeometryHelper(width, height, density, textSize, timeWidth, safeLeft, safeTop, safeRight, safeBottom,
                cutoutLeft, cutoutRight);
    }

    /** The geometry of the display an activity is shown on, with its window's insets. */
    public static GeometryHelper read(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return create(activity, activity.getWindow().getDecorView(), size.x, size.y);
    }

    /**
     * Keyframes from the pill (centre, size) to the expanded island, or null when the island does
     * not fit. The island is centred in the safe width and takes widthPercent of it through
     * AppHolder.toScale (0 gives 55 %, 100 the whole safe width); its top is the pill's top, and
     * only the width bounds its height.
     */
    public NotchKeyframes keyframesFor(float pillCenterX, float pillCenterY, float pillWidth, float pillHeight,
            int widthPercent) {
        float available = width - safeLeft - safeRight;
        if (available <= 0.0F) {
            return null;
        }
        float islandWidth = available * AppHolder.toScale(widthPercent);
        float top = pillCenterY - pillHeight / 2.0F;
        return NotchKeyframes.computeLayout(width, pillCenterX, pillCenterY, pillWidth, pillHeight,
                safeLeft + available / 2.0F, top + islandWidth / 2.0F, islandWidth, available, islandWidth, density,
                textSize, textSize, timeWidth, timeWidth, cutoutLeft, cutoutRight);
    }
}
