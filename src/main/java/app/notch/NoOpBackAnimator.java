/*
 * Back animator whose progress callback does nothing, so the view stays unchanged as the progress
 * updates.
 */
package app.notch;

import android.view.View;

public final class NoOpBackAnimator extends BackAnimatorBase2 {
    @Override
    public final void applyProgress(View view, float rotation) {
    }
}
