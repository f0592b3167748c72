package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;

/**
 * Builds the constraint sets that morph a small island layout (the anchor) into an expanded one
 * (the target) for one island animation controller. Each build returns a NotificationLoad that
 * first loads the notch height, island width and auto-hide setting, then posts the layout step;
 * the pending loads stay in pool until they finish or are cancelled.
 */
public final class AnimationBuilder {
    public final IslandAnimationController controller;
    public final Handler handler;
    public final ArrayList<NotificationLoad> pool;
    public boolean closed;

    public AnimationBuilder(IslandAnimationController controller) {
        this.controller = controller;
        this.handler = new Handler(Looper.getMainLooper());
        this.pool = new ArrayList<>();
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Island animation builder requires Main");
        }
    }

    /**
     * Full island morph. The resource arguments are dimension ids (0 for none): iconStartMargin is
     * the icon's start margin in the small state; targetHeight, bgMarginStart and bgMarginEnd the
     * background's end height and margins; iconWidth..iconMarginTop the icon's end size and
     * margins; extraStart* and extraEnd* the extra view's size and margins in each state.
     * startWidth, when non-zero, replaces the island width; heightOverride, when set, replaces
     * targetHeight in pixels. mode 1 shows the target once its start state is set.
     */
    public final NotificationLoad build(AccessibilityService service, RelativeLayout target, View smallIcon,
            MotionLayout motionLayout, RelativeLayout anchor, int layoutId, int backgroundId, int iconId,
            int backId, int iconStartMargin, int targetHeight, int bgMarginStart, int bgMarginEnd,
            int iconWidth, int iconHeight, int iconMarginStart, int iconMarginTop, int extraId,
            int extraStartWidth, int extraStartHeight, int extraStartMarginStart, int extraStartMarginEnd,
            int extraEndWidth, int extraEndHeight, int extraEndMarginTop, int extraEndMarginStart,
            int extraEndMarginEnd, boolean animated, int startWidth, int mode, Integer heightOverride,
            boolean resizable, ResultCallback12 callback) {
        requireMainThread();
        NotificationLoad load = new NotificationLoad(this, callback);
        pool.add(load);
        load.load(new SizeProvider(this, service, 0),
                new ResultForwarder2(this, load, service, anchor, target, layoutId, mode,
                        iconStartMargin, extraStartWidth, extraStartHeight, extraStartMarginStart,
                        extraStartMarginEnd, heightOverride, targetHeight, bgMarginStart, bgMarginEnd,
                        iconWidth, iconHeight, iconMarginStart, iconMarginTop, extraEndWidth, extraEndHeight,
                        extraEndMarginTop, extraEndMarginStart, extraEndMarginEnd, animated, iconId, smallIcon,
                        motionLayout, resizable, backgroundId, backId, startWidth, extraId));
        return load;
    }

    /**
     * Morph from a small round island: the background starts as a notch-height circle on backId,
     * the icon at the size of circle (or text when circle is null). The resource arguments are
     * dimension ids; heightOverride, when set, replaces targetHeight in pixels.
     */
    public final NotificationLoad createAnimation(AccessibilityService service, RelativeLayout target,
            MotionLayout motionLayout, RelativeLayout anchor, int layoutId, int backgroundId, int iconId,
            int backId, int targetHeight, int iconWidth, int iconHeight, int iconMarginStart, int iconMarginTop,
            View circle, TextView text, int extraId, Integer heightOverride, ResultCallback12 callback) {
        requireMainThread();
        NotificationLoad load = new NotificationLoad(this, callback);
        pool.add(load);
        load.load(new SizeProvider(this, service, 1),
                new ConstraintAcceptor(this, load, anchor, service, targetHeight, iconWidth, iconHeight,
                        iconMarginStart, iconMarginTop, motionLayout, circle, text, target, backgroundId, backId,
                        iconId, extraId, layoutId, heightOverride));
        return load;
    }

    /** A dimension resource in pixels; 0 stands for no dimension. */
    public final int dimenPx(Context context, int resId) {
        return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Writes one view's state into set. Bit i of defaults (0 = viewId) marks an argument left at
     * its default: 0, or 1 for alpha. An anchor left at its default leaves that side as it is; a given
     * one connects the same side of that view (0 is the parent), -1 clears it.
     */
    public final void constrain(ConstraintSet set, int viewId, int width, int height, int marginStart,
            int marginEnd, int marginTop, int startToStart, int endToEnd, int topToTop, int bottomToBottom,
            float translationX, float translationY, float alpha, int defaults) {
        if ((defaults & (1 << 3)) != 0) marginStart = 0;
        if ((defaults & (1 << 4)) != 0) marginEnd = 0;
        if ((defaults & (1 << 5)) != 0) marginTop = 0;
        if ((defaults & (1 << 10)) != 0) translationX = 0.0f;
        if ((defaults & (1 << 11)) != 0) translationY = 0.0f;
        if ((defaults & (1 << 12)) != 0) alpha = 1.0f;
        set.constrainWidth(viewId, width);
        set.constrainHeight(viewId, height);
        if ((defaults & (1 << 6)) == 0) anchor(set, viewId, ConstraintSet.START, startToStart);
        if ((defaults & (1 << 7)) == 0) anchor(set, viewId, ConstraintSet.END, endToEnd);
        if ((defaults & (1 << 8)) == 0) anchor(set, viewId, ConstraintSet.TOP, topToTop);
        if ((defaults & (1 << 9)) == 0) anchor(set, viewId, ConstraintSet.BOTTOM, bottomToBottom);
        set.setMargin(viewId, ConstraintSet.START, marginStart);
        set.setMargin(viewId, ConstraintSet.END, marginEnd);
        set.setMargin(viewId, ConstraintSet.TOP, marginTop);
        set.setTranslationX(viewId, translationX);
        set.setTranslationY(viewId, translationY);
        set.setAlpha(viewId, alpha);
    }

    private static void anchor(ConstraintSet set, int viewId, int side, int anchorId) {
        if (anchorId == ConstraintSet.UNSET) {
            set.clear(viewId, side);
        } else {
            set.connect(viewId, side, anchorId, side);
        }
    }

    /** Shows the target layout once its constraints are in place (or could not be set). */
    public final void completeLayout(RelativeLayout target) {
        target.setVisibility(View.VISIBLE);
    }

    /** Cancels every pending load; the builder stays usable. */
    public final void reset() {
        requireMainThread();
        for (NotificationLoad load : new ArrayList<>(pool)) {
            load.cancel();
        }
    }

    public final void close() {
        requireMainThread();
        if (closed) return;
        closed = true;
        reset();
    }
}
