/*
 * Gives the two notification size layouts a black rounded background unless the user has set a
 * custom one. A weak map keeps the drawable applied to each view, so a repeat call only reshapes
 * the corners instead of loading a new drawable. applyCornerRadii reads the current shape mode
 * each time it runs.
 */
package app.notch;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.WeakHashMap;

public abstract class NotchBackgroundHelper {

    /**
     * Keys are held weakly, so dropped views can be collected. Each value is the drawable this
     * class last set on that view, and the entry is removed while a custom background is active.
     */
    public static final WeakHashMap originalBackgrounds = new WeakHashMap<>();

    public static void applyNotchBackground(View view) {
        if (view == null) {
            return;
        }

        try {
            // A view with no valid id makes getResourceEntryName throw, and the catch below turns
            // that into a silent no-op.
            String resourceName = view.getResources().getResourceEntryName(view.getId());
            if (!"notifSizeLayout".equals(resourceName)
                    && !"notifSingleSizeLayout".equals(resourceName)) {
                return;
            }

            WeakHashMap weakHashMap = originalBackgrounds;
            if (NotchPrefs.hasCustomBackground(view.getContext())) {
                weakHashMap.remove(view);
                return;
            }
            synchronized (ViewEffectUtils.trackedViews) {
                ViewEffectUtils.trackedViews.remove(view);
            }

            Object currentBackground = weakHashMap.get(view);
            // Matching identity means our drawable is still in place, so only the radii are
            // refreshed, for example after the shape mode changes.
            if (currentBackground == view.getBackground() && view.getBackground() != null) {
                applyCornerRadii(view, view.getBackground());
                return;
            }

            int resId = view.getResources().getIdentifier(
                    "bg_black_notch_notification", "drawable",
                    view.getContext().getPackageName());
            if (resId != 0) {
                // mutate keeps the color and radius changes from reaching other users of the same
                // drawable resource.
                Drawable drawable = view.getContext().getDrawable(resId).mutate();
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(-16777216);
                }
                applyCornerRadii(view, drawable);
                weakHashMap.put(view, drawable);
                view.setBackground(drawable);
            }
        } catch (RuntimeException e) {
            // The background is left unchanged.
        }
    }

    public static void applyCornerRadii(View view, Drawable drawable) {
        if (!(drawable instanceof GradientDrawable)) {
            return;
        }

        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        int shapeMode = CustomRadiusCardView.getShapeMode();
        float dimension = view.getResources().getDimension(R.dimen._26sdp);
        float topRadius = shapeMode == 2 ? 0f : dimension;

        // The eight values are x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Shape mode 2 squares only the top corners; the bottom keeps the _26sdp radius.
        gradientDrawable.setCornerRadii(new float[]{
                topRadius, topRadius,
                topRadius, topRadius,
                dimension, dimension,
                dimension, dimension
        });
    }
}
