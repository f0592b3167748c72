package app.notch;

import android.view.View;
import android.view.WindowInsets;

import com.telrevia.cook.R;

/** Static view helpers used by the inset listener and the elevation overlay. */
public final class ViewCompatListener {
    private ViewCompatListener() {
    }

    /** Below API 30 the insets animation callback stored on the view sees every inset dispatch first. */
    public static void applyLegacyInsets(WindowInsets insets, View view) {
        View.OnApplyWindowInsetsListener callback =
                (View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback);
        if (callback != null) {
            callback.onApplyWindowInsets(view, insets);
        }
    }

    /** The view's elevation, which the parents' sum of feeds the elevation overlay. */
    public static float getOffsetY(View view) {
        return view.getElevation();
    }
}
