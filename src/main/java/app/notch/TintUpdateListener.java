/*
 * Applies each animated color value as the tint of a torch icon, skipping frames that no longer
 * belong to the current animation.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

public final class TintUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final long token;
    public final MotionHost owner;

    public TintUpdateListener(MotionHost owner, long token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MotionHost host = this.owner;
        TorchController torch = host.torch;
        // Flash must be available, the token must equal the host's current one so an older
        // animator's frames are dropped, and the view must still sit in the expanded container.
        if (torch.isFlashAvailable() && this.token == host.token && host.view.getParent() == torch.host.views.expandedContainer) {
            host.icon.setImageTintList(ColorStateList.valueOf(((Integer) animator.getAnimatedValue()).intValue()));
        }
    }
}
