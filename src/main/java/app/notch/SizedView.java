package app.notch;

import android.view.View;
import android.widget.TextView;

/**
 * A view with the sizes it had when captured: minimum size, relative padding and, for a
 * TextView, text size in pixels. The view starts at scale 1; scaled sizes are always computed
 * from these captured values.
 */
public final class SizedView {
    public final View view;
    public final int minWidth;
    public final int minHeight;
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;
    public final float textSize;
    public float scale = 1f;

    public SizedView(View view) {
        this.view = view;
        this.minWidth = view.getMinimumWidth();
        this.minHeight = view.getMinimumHeight();
        this.paddingStart = view.getPaddingStart();
        this.paddingTop = view.getPaddingTop();
        this.paddingEnd = view.getPaddingEnd();
        this.paddingBottom = view.getPaddingBottom();
        this.textSize = view instanceof TextView ? ((TextView) view).getTextSize() : 0f;
    }
}
