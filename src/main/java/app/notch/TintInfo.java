package app.notch;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** A view's own tint: the list and mode, each with a flag telling whether it was set. */
public class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;
}
