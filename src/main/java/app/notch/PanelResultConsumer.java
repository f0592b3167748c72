/*
 * Feeds an asynchronously delivered corrected value into layout construction. It holds layout,
 * geometry, padding, margin and animation arguments captured earlier. accept adds the incoming
 * Integer and the controller host's current auto-expand state to build a LayoutConstraintConsumer.
 * That consumer then receives the host's autoHideUnused flag, directly when it is already known or
 * through resultListener.load while it is still null.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.function.Consumer;

public final class PanelResultConsumer implements Consumer {
    public final AnimationBuilder owner;
    public final RelativeLayout leftLayout, rightLayout;
    public final int leftEdge, topEdge;
    public final NotificationLoad resultListener;
    public final Context context;
    public final int startX, startY;
    public final int endX, endY;
    public final int cornerRadius;
    /**
     * May be null; passed through unchanged to the layout consumer.
     */
    public final Integer boxedWidth;
    public final int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public final int marginStart, marginEnd, marginTop, marginBottom;
    public final int gapWidth, gapHeight;
    public final int maxWidth, maxHeight;
    public final boolean isRtl;
    public final int minSize;
    public final View anchor;
    public final MotionLayout motionLayout;
    public final boolean animated;
    public final int durationMs, delayMs;
    /**
     * May be null; passed through unchanged after the corrected value.
     */
    public final Integer boxedOffset;
    public final int fadeStart, fadeEnd;

    public PanelResultConsumer(AnimationBuilder owner, RelativeLayout leftLayout, RelativeLayout rightLayout, int leftEdge, int topEdge, NotificationLoad resultListener, Context context, int startX, int startY, int endX, int endY, int cornerRadius, Integer boxedWidth, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int marginStart, int marginEnd, int marginTop, int marginBottom, int gapWidth, int gapHeight, int maxWidth, int maxHeight, boolean isRtl, int minSize, View anchor, MotionLayout motionLayout, boolean animated, int durationMs, int delayMs, Integer boxedOffset, int fadeStart, int fadeEnd) {
        this.owner = owner;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.leftEdge = leftEdge;
        this.topEdge = topEdge;
        this.resultListener = resultListener;
        this.context = context;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.cornerRadius = cornerRadius;
        this.boxedWidth = boxedWidth;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.gapWidth = gapWidth;
        this.gapHeight = gapHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.isRtl = isRtl;
        this.minSize = minSize;
        this.anchor = anchor;
        this.motionLayout = motionLayout;
        this.animated = animated;
        this.durationMs = durationMs;
        this.delayMs = delayMs;
        this.boxedOffset = boxedOffset;
        this.fadeStart = fadeStart;
        this.fadeEnd = fadeEnd;
    }

    @Override
    public final void accept(Object input) {
        // The input must be an Integer or null; any other type throws ClassCastException here.
        Integer corrected = (Integer) input;
        AnimationBuilder animationBuilder = this.owner;
        IslandAnimationController isac = animationBuilder.controller;
        // Auto-expand is read when accept runs, not when this consumer was built, so it reflects
        // the host's current state.
        boolean shouldAutoExpand = isac.host.shouldAutoExpand();
        Boolean autoHideUnused = isac.host.autoHideUnused;
        // The argument order differs from the field order: corrected goes between delayMs and
        // boxedOffset, and shouldAutoExpand goes between boxedOffset and fadeStart.
        LayoutConstraintConsumer consumer = new LayoutConstraintConsumer(animationBuilder,
                this.leftLayout, this.rightLayout, this.leftEdge, this.topEdge, this.resultListener, this.context,
                this.startX, this.startY, this.endX, this.endY,
                this.cornerRadius, this.boxedWidth, this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom,
                this.marginStart, this.marginEnd, this.marginTop, this.marginBottom,
                this.gapWidth, this.gapHeight, this.maxWidth,
                this.maxHeight, this.isRtl, this.minSize, this.anchor, this.motionLayout, this.animated,
                this.durationMs, this.delayMs, corrected, this.boxedOffset, shouldAutoExpand,
                this.fadeStart, this.fadeEnd);
        // A known flag is applied synchronously. Null means it is not decided yet, so the load
        // call supplies it through a SettingSupplier on the controller.
        if (autoHideUnused != null) {
            consumer.accept(autoHideUnused);
            return;
        }
        this.resultListener.load(new SettingSupplier(isac, 3), consumer);
    }
}
