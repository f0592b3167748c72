/*
 * Drives notch orientation transitions from a ValueAnimator. On each frame whose token still
 * matches the transition generation, it stores the animated fraction in NotchOrientation and
 * invalidates every registered root layout so it redraws.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;

public final class InvalidatingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final long token;

    public InvalidatingUpdateListener(long token) {
        this.token = token;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Updates from a superseded animation are ignored entirely.
        if (NotchOrientation.transitionState.matchesGeneration(this.token)) {
            Context context = NotchOrientation.appContext;
            ThemeSnapshot themeSnapshot = NotchOrientation.currentConfig;
            // Falls back to the pending config when no current one is set.
            if (themeSnapshot == null) {
                themeSnapshot = NotchOrientation.pendingConfig;
            }
            // If the notch can no longer be shown, screen-change handling runs instead and no
            // layout is redrawn.
            if (!NotchOrientation.canShowNotch(context, themeSnapshot)) {
                NotchOrientation.onScreenChanged(NotchOrientation.appContext, false);
                return;
            }
            NotchOrientation.transitionProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            ArrayList layouts = NotchOrientation.layouts;
            int size = layouts.size();
            for (int i = 0; i < size; i++) {
                ((CookOrientationRootLayout) layouts.get(i)).invalidate();
            }
        }
    }
}
