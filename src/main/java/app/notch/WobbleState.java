package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * One horizontal wobble of the collapsed island: the touched layer, its window and the icon
 * whose size is overridden, with the base size and position it returns to.
 */
public final class WobbleState {
    /** The touched layer. */
    public View view;
    /** The collapsed icon whose size is overridden. */
    public View anchorView;
    public WindowManager windowManager;
    /** The window's root view and its layout params. */
    public View rootView;
    public WindowManager.LayoutParams rootParams;
    public ViewSizeOverride sizeOverride;
    public ValueAnimator animator;
    public float downX;
    /** Set once the drag passed the touch slop and the size override was taken. */
    public boolean armed;
    public int rotation;
    public int touchSlop;
    public int targetWidth;
    public int targetHeight;
    public int originalX;
    public int originalY;
    /** Current wobble amount in [-1, 1]. */
    public float progress;
    public int offsetX;
    public int offsetY;
}
