/*
 * Static helper returning the drawable's optical insets as android.graphics.Insets.
 */
package app.notch;

import android.graphics.Insets;
import android.graphics.drawable.Drawable;

public abstract class DrawableInsets {

    public static Insets getOpticalInsets(Drawable drawable) {
        return drawable.getOpticalInsets();
    }
}
