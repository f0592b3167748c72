/*
 * Resizes the collapsed island frame and its icon when given an orientation flag, then schedules
 * onEnd. The island size comes from the animation controller and is raised to the host's minimum
 * width while auto-expand is on and the controller is paused. Variant 0 checks owner.isActive
 * between steps and stops early once the owner is inactive. Other variants run every step.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class SizeAnimator2 implements Consumer<Boolean> {
    public final int variant;
    public final int size2;
    public final Runnable onEnd;
    public final IslandPresentation owner;
    public final int size1;

    public SizeAnimator2(IslandPresentation owner, int size1, int size2, Runnable onEnd, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.size1 = size1;
        this.size2 = size2;
        this.onEnd = onEnd;
    }

    @Override
    public void accept(Boolean v1Wider) {
        final IslandPresentation owner = this.owner;
        // Variant 0 stops as soon as the owner is no longer active.
        final boolean guarded = variant == 0;
        CornerRadiusController host = owner.host;
        IslandAnimationController anim = (IslandAnimationController) host.notchFixedBtn;
        NativeWindowOwner win = (NativeWindowOwner) host.host;
        int islandSize = anim.getIslandSize(win.service);
        IslandAnimationController loadBtn = (IslandAnimationController) host.notchFixedBtn;
        if (loadBtn.host.shouldAutoExpand()) {
            if (loadBtn.isPaused()) islandSize = Math.max(islandSize, loadBtn.host.computeMinWidth());
        }
        int smallContentSize = islandSize;
        final boolean atomicFlag = v1Wider;
        NotchViews views = win.views;
        ViewGroup.LayoutParams frameLp = views.realCollapsedLayout.getLayoutParams();
        int pad = win.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
        // The flag swaps which axis gets the island size. For example, with size1 40, island size
        // 120 and pad 8, true gives a frame 48 tall and 128 wide, and false gives 128 tall and 48
        // wide.
        frameLp.height = (atomicFlag ? size1 : smallContentSize) + pad;
        frameLp.width = (atomicFlag ? smallContentSize : size1) + pad;
        views.realCollapsedLayout.setLayoutParams(frameLp);
        // The frame is resized before the first guard, so even an inactive owner gets the new
        // frame size.
        if (guarded && !owner.isActive()) return;
        final View targetView = views.realIcon;
        CornerRadiusController.clearLoading(targetView);
        if (guarded && !owner.isActive()) return;
        // Any running animation is cancelled and cleared before the icon is resized, so the new
        // size is not overridden by an animation still in progress.
        if (targetView.getAnimation() != null) {
            targetView.getAnimation().cancel();
        }
        targetView.clearAnimation();
        if (guarded && !owner.isActive()) return;
        ViewGroup.LayoutParams lpIcon = targetView.getLayoutParams();
        // The icon follows the same swap: true gives width size2 and height size1, and false gives
        // width size1 and height size2.
        lpIcon.width = atomicFlag ? size2 : size1;
        lpIcon.height = !atomicFlag ? size2 : size1;
        targetView.setLayoutParams(lpIcon);
        targetView.requestLayout();
        targetView.invalidate();
        if (guarded && !owner.isActive()) return;
        win.setOrientation(0);
        if (guarded && !owner.isActive()) return;
        // onEnd runs 200 ms later through the owner's guarded post, after the orientation has been
        // reset to 0.
        owner.postDelayedGuarded(null, 200L, onEnd);
    }
}
