package app.notch;

import android.graphics.Rect;

/** The bounds of a window and the density fraction it was measured with. */
public final class DialogHandle {
    public final Rect bounds;
    public final float density;

    public DialogHandle(Rect bounds, float density) {
        this.bounds = bounds;
        this.density = density;
    }
}
