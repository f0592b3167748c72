package app.notch;

import android.transition.Transition;
import android.widget.PopupWindow;

/**
 * Static pass-throughs to the PopupWindow transition setters; holds no state and, being abstract,
 * is never instantiated.
 */
public abstract class PopupTransitionCompat {
    public static void setEnterTransition(PopupWindow popup, Transition enterTransition) {
        popup.setEnterTransition(enterTransition);
    }

    public static void setExitTransition(PopupWindow popup, Transition exitTransition) {
        popup.setExitTransition(exitTransition);
    }
}
