/*
 * Passes a visibility value straight to View.setTransitionVisibility.
 */
package app.notch;

import android.view.View;

public abstract class TransitionVisibility {
    public static void setTransitionVisible(View view, int i) {
        view.setTransitionVisibility(i);
    }
}
