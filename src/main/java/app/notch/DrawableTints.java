package app.notch;

import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Works around a platform bug before tints are applied: on API 29 and 30 a ColorStateListDrawable
 * does not pick up its state until the state changes once.
 */
public final class DrawableTints {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] EMPTY_STATE = new int[0];

    private DrawableTints() {
    }

    public static void fixDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && "android.graphics.drawable.ColorStateListDrawable".equals(drawable.getClass().getName())) {
            int[] state = drawable.getState();
            if (state == null || state.length == 0) {
                drawable.setState(CHECKED_STATE);
            } else {
                drawable.setState(EMPTY_STATE);
            }
            drawable.setState(state);
        }
    }
}
