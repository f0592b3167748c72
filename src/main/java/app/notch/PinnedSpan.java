package app.notch;

import android.graphics.drawable.Drawable;

/** Told when a drawable it holds has changed. */
public interface PinnedSpan {
    void onDrawableChanged(Drawable icon);
}
