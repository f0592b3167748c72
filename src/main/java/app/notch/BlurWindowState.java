package app.notch;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;

/**
 * The background-blur window behind the notification island and the layout last applied to it.
 * The layout fields start at zero, so the first update always applies a layout.
 */
public final class BlurWindowState {
    public final Dialog dialog;
    public final Window window;
    public final GradientDrawable background;
    public int left;
    public int top;
    public int width;
    public int height;
    public int blurRadius;
    public float cornerRadius;

    public BlurWindowState(Dialog dialog, Window window, GradientDrawable background) {
        this.dialog = dialog;
        this.window = window;
        this.background = background;
    }
}
