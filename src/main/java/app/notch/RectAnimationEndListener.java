/*
 * Cleans up after a rect animation ends, but only while its animator is still the one stored in
 * NotchOverlayManager.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.SystemClock;

public final class RectAnimationEndListener extends AnimatorListenerAdapter {
    public final ValueAnimator animator;
    public final FocusHighlightView owner;
    public final IconStyle bounds;

    public RectAnimationEndListener(ValueAnimator animator, FocusHighlightView owner, IconStyle bounds) {
        super();
        this.animator = animator;
        this.owner = owner;
        this.bounds = bounds;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // a newer animation has taken over
        if (NotchOverlayManager.animator != this.animator) {
            return;
        }
        // The shared animator and retracting flag are cleared before the layouts are refreshed.
        NotchOverlayManager.animator = null;
        NotchOverlayManager.isRetracting = false;
        NotchOrientation.refreshAllLayouts();
        float w = this.bounds.rect.width();
        // Schedules a show using the rect's width; for example, at an uptime of 10000 ms the
        // deadline is 10700.
        NotchOverlayManager.postShowWhenReady(owner, w, SystemClock.uptimeMillis() + 700L);
    }
}
