package app.notch;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * The torch's expanded page views. Owns the FLASH slot from construction until close(); every entry
 * point requires the main thread.
 */
public final class MotionHost implements AutoCloseable {
    /** Icon tint while the torch is on and while it is off. */
    public static final int COLOR_ON = 0xFFFFFFFF;
    public static final int COLOR_OFF = 0xFF8E8E93;
    public static final long TINT_DURATION = 250L;

    public final TorchController torch;
    public final FlexibleRelativeLayout view;
    public final MotionLayout motionLayout;
    /** The card behind the page; hidden with the page. */
    public final RelativeLayout secondaryView;
    public final ImageView icon;
    public final View indicatorView;
    /** Raised by every change, so stale animators and posts do nothing. */
    public long token;
    public ValueAnimator tintAnimator;
    public boolean closed;

    public MotionHost(TorchController torch) {
        TorchController.requireMainThread();
        this.torch = torch;
        NativeScene host = torch.host;
        ViewVisibilityOwner state = host.state;
        LayoutType slot = LayoutType.FLASH;
        // Only one instance may own the slot.
        if (state.expandedSlot(slot).view != null) {
            throw new IllegalStateException("Torch root already owned");
        }
        LayoutInflater inflater = LayoutInflater.from(host.views.realCollapsedLayout.getContext());
        view = (FlexibleRelativeLayout) TorchController.findTypedView(inflater.inflate(R.layout.layout_notch_big_flash, host.views.expandedContainer, false), R.id.layoutFlash_dnb, FlexibleRelativeLayout.class);
        motionLayout = (MotionLayout) TorchController.findTypedView(view, R.id.flashMotionLayout, MotionLayout.class);
        secondaryView = (RelativeLayout) TorchController.findTypedView(view, R.id.bgFlashLight, RelativeLayout.class);
        icon = (ImageView) TorchController.findTypedView(view, R.id.imgFlashIcon, ImageView.class);
        indicatorView = TorchController.findTypedView(view, R.id.flashIndicator, View.class);
        icon.setImageTintList(ColorStateList.valueOf(COLOR_OFF));
        indicatorView.setVisibility(View.INVISIBLE);
        view.setVisibility(View.GONE);
        host.views.addExpandedPage(view);
        state.bindExpandedView(slot, view);
        state.setExpandedVisibility(slot, View.GONE);
    }

    /**
     * Shows the torch state: the icon tint moves to the on or off color and the indicator shows
     * until the move has ended.
     */
    public void setVisible(boolean enabled) {
        TorchController.requireMainThread();
        if (closed) {
            return;
        }
        long current = ++token;
        cancelTint();
        secondaryView.setVisibility(View.VISIBLE);
        ColorStateList tint = icon.getImageTintList();
        int from = tint != null ? tint.getDefaultColor() : COLOR_OFF;
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, enabled ? COLOR_ON : COLOR_OFF);
        animator.setDuration(TINT_DURATION);
        animator.addUpdateListener(new TintUpdateListener(this, current));
        tintAnimator = animator;
        indicatorView.setVisibility(View.VISIBLE);
        animator.start();
        torch.handler.postDelayed(new DispatchTask3(23, current, this), TINT_DURATION);
    }

    /** Stops the running change and puts the page back at its collapsed start. */
    public void reset() {
        TorchController.requireMainThread();
        token += 1;
        cancelTint();
        indicatorView.setVisibility(View.INVISIBLE);
        motionLayout.setProgress(0.0f);
    }

    private void cancelTint() {
        ValueAnimator animator = tintAnimator;
        tintAnimator = null;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void close() {
        TorchController.requireMainThread();
        // Repeated calls return here.
        if (closed) {
            return;
        }
        closed = true;
        token += 1;
        cancelTint();
        motionLayout.setTransitionListener(null);
        view.setOnClickListener(null);
        view.animate().cancel();
        NativeScene host = torch.host;
        ViewVisibilityOwner state = host.state;
        LayoutType slot = LayoutType.FLASH;
        // The slot is unbound only while it still holds this page, so a newer owner is never
        // cleared.
        if (state.expandedSlot(slot).view == view) {
            view.setVisibility(View.GONE);
            state.setExpandedVisibility(slot, View.GONE);
            state.bindExpandedView(slot, null);
        }
        if (view.getParent() == host.views.expandedContainer) {
            host.views.expandedContainer.removeView(view);
        }
    }
}
