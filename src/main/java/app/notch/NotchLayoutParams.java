/*
 * Margin layout params with added per-child state: a clip rectangle, a visibility flag, a
 * pending-change flag and a layoutInfo holder. Each constructor only forwards to a
 * MarginLayoutParams constructor.
 */
package app.notch;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NotchLayoutParams extends ViewGroup.MarginLayoutParams {

    public final Rect clipBounds = new Rect();

    public boolean visible = true;

    public boolean hasPendingChange = false;

    public ViewHolderBase layoutInfo;

    public NotchLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public NotchLayoutParams(int width, int height) {
        super(width, height);
    }

    public NotchLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public NotchLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public NotchLayoutParams(NotchLayoutParams source) {
        // The cast picks the margin-copying super constructor, so size and margins are copied.
        // clipBounds, visible, hasPendingChange and layoutInfo start at their defaults and are not
        // copied.
        super((ViewGroup.MarginLayoutParams) source);
    }
}
