/*
 * Abstract Drawable that also acts as a Drawable.Callback and a PinnedSpan, leaving subclasses to
 * react through onDrawableChanged.
 */
package app.notch;

import android.graphics.drawable.Drawable;

public abstract class DrawableCallbackBase extends Drawable implements Drawable.Callback, PinnedSpan {

    public abstract void onDrawableChanged(Drawable icon);
}
