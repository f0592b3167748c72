/*
 * Margin layout params that carry two extra ints. Copying from another instance keeps its margins
 * and extraFlags, but extraIndex starts at 0. Converting from plain layout params sets extraFlags
 * to 0.
 */
package app.notch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends ViewGroup.MarginLayoutParams {
    public int extraFlags;
    public int extraIndex;

    public ExtendedLayoutParams(ExtendedLayoutParams source) {
        super(source);
        this.extraFlags = 0;
        this.extraFlags = source.extraFlags;
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        this.extraFlags = 0;
    }

    public ExtendedLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
