package app.notch;

import android.view.View;

public abstract class ViewBoundsUtil {
    /**
     * Sets all four edges of the view in one call.
     */
    public static void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
