package app.notch;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Keeps a view at its screen position while the keyboard animates: the view starts translated by
 * the distance the insets change moved it (offsetY) and follows the IME animation back to 0.
 */
public class InsetsAnimationState {
    public final View view;
    /** Scratch array for the view's screen location. */
    public final int[] location = new int[2];
    /** Screen y of the view before the insets changed. */
    public int startY;
    public int offsetY;
    public int translationY;
    /** The insets last stored for the view, and the last ones dispatched to it. */
    public WindowInsets insets;
    public WindowInsets lastWindowInsets;

    public InsetsAnimationState(View view) {
        this.view = view;
    }

    /** Moves the view toward 0 along the first running IME animation. */
    public WindowInsetsCompat onProgress(WindowInsetsCompat windowInsets, List animations) {
        for (Object item : animations) {
            WindowInsetsAnimationCompat animation = (WindowInsetsAnimationCompat) item;
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                float fraction = animation.getInterpolatedFraction();
                view.setTranslationY(offsetY * (1f - fraction));
                break;
            }
        }
        return windowInsets;
    }

    public WindowInsetsCompat dispatchProgress(WindowInsetsCompat windowInsets, List animations) {
        lastWindowInsets = windowInsets.toWindowInsets();
        return onProgress(windowInsets, animations);
    }
}
