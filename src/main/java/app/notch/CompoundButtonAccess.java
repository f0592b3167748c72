/*
 * Static bridge that returns a CompoundButton's current button drawable.
 */
package app.notch;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public abstract class CompoundButtonAccess {
    public static Drawable getButtonDrawable(final CompoundButton button) {
        return button.getButtonDrawable();
    }
}
