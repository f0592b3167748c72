/*
 * Keeps a view in a FrameLayout's overlay while an animation runs and keeps the anchor's
 * save_overlay_view tag in step with it. A reverse start adds the view and sets the tag. A forward
 * end, or the one-argument end callback, removes both. Pause and resume take the view out and put
 * it back. A changed item removes it while attached, and an added item drops this listener.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

public final class OverlayAnimatorListener extends AnimatorListenerAdapter implements LifecycleListener3 {
    public boolean attached = true;
    public final OverlayOwner listener;
    public final View overlayView;
    public final FrameLayout overlayHost;
    public final View anchorView;

    @Override public final void onItemDismissed(ListenerSource item) {}
    @Override public final void onItemChanged(ListenerSource item) { if (attached) removeOverlay(); }
    @Override public final void onItemAdded(ListenerSource item) { item.removeListener(this); }
    @Override public final void onClear() {}
    @Override public final void onFinish() {}

    @Override
    public final void onAnimationEnd(Animator animator) {
        removeOverlay();
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean z) {
        // The flag is isReverse, so only a forward end removes the overlay here.
        if (!z) {
            removeOverlay();
        }
    }

    public OverlayAnimatorListener(OverlayOwner listener, FrameLayout overlayHost, View overlayView, View anchorView) {
        this.listener = listener;
        this.overlayHost = overlayHost;
        this.overlayView = overlayView;
        this.anchorView = anchorView;
    }

    public final void removeOverlay() {
        anchorView.setTag(R.id.save_overlay_view, null);
        overlayHost.getOverlay().remove(overlayView);
        attached = false;
    }

    @Override
    public final void onAnimationPause(Animator animator) {
        overlayHost.getOverlay().remove(overlayView);
    }

    @Override
    public final void onAnimationResume(Animator animator) {
        // If the view already has a parent it is not added again, and the owner is cancelled
        // instead.
        if (overlayView.getParent() == null) {
            overlayHost.getOverlay().add(overlayView);
        } else {
            listener.cancel();
        }
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean z) {
        if (z) {
            anchorView.setTag(R.id.save_overlay_view, overlayView);
            overlayHost.getOverlay().add(overlayView);
            attached = true;
        }
    }
}
