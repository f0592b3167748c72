package app.notch;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.telrevia.cook.R;

import java.util.Objects;

/**
 * Computes start and end constraint sets for the island MotionLayout and applies them.
 */
public final class NotchLayoutTask implements Runnable {
    public final AnimationBuilder layoutHelper;
    public final Context context;
    public final RelativeLayout container;
    public final int startSide;
    public final int endSide;
    public final int topSide;
    public final int bottomSide;
    public final int leftSide;
    public final Integer sizeOverride;
    public final int rightSide;
    public final int startInset;
    public final int endInset;
    public final int topInset;
    public final int bottomInset;
    public final int leftInset;
    public final int rightInset;
    public final int widthSpan;
    public final int heightSpan;
    public final int gapStart;
    public final int gapEnd;
    public final int gapTop;
    public final boolean animated;
    public final float scale;
    public final Float alphaOverride;
    public final int iconId;
    public final View anchorView;
    public final MotionLayout motionLayout;
    public final int motionStart;
    public final boolean hasLabel;
    public final int labelStart;
    public final int labelEnd;
    public final Integer startOverride;
    public final Integer endOverride;
    public final boolean flagA;
    public final Boolean flagB;
    public final int extraA;
    public final int extraB;
    public final int extraC;

    public NotchLayoutTask(AnimationBuilder layoutHelper, Context context, RelativeLayout container, int startSide, int endSide, int topSide, int bottomSide, int leftSide, Integer sizeOverride, int rightSide, int startInset, int endInset, int topInset, int bottomInset, int leftInset, int rightInset, int widthSpan, int heightSpan, int gapStart, int gapEnd, int gapTop, boolean animated, float scale, Float alphaOverride, int iconId, View anchorView, MotionLayout motionLayout, int motionStart, boolean hasLabel, RelativeLayout otherContainer, int labelStart, int labelEnd, Integer startOverride, Integer endOverride, boolean flagA, Boolean flagB, int extraA, int extraB, int extraC) {
        this.layoutHelper = layoutHelper;
        this.context = context;
        this.container = container;
        this.startSide = startSide;
        this.endSide = endSide;
        this.topSide = topSide;
        this.bottomSide = bottomSide;
        this.leftSide = leftSide;
        this.sizeOverride = sizeOverride;
        this.rightSide = rightSide;
        this.startInset = startInset;
        this.endInset = endInset;
        this.topInset = topInset;
        this.bottomInset = bottomInset;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.widthSpan = widthSpan;
        this.heightSpan = heightSpan;
        this.gapStart = gapStart;
        this.gapEnd = gapEnd;
        this.gapTop = gapTop;
        this.animated = animated;
        this.scale = scale;
        this.alphaOverride = alphaOverride;
        this.iconId = iconId;
        this.anchorView = anchorView;
        this.motionLayout = motionLayout;
        this.motionStart = motionStart;
        this.hasLabel = hasLabel;
        this.labelStart = labelStart;
        this.labelEnd = labelEnd;
        this.startOverride = startOverride;
        this.endOverride = endOverride;
        this.flagA = flagA;
        this.flagB = flagB;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
    }

    @Override
    public final void run() {
        RelativeLayout outerContainer = this.container;
        // Seventeen dimension resource ids, converted to px below. The indices are used by
        // position further down, so their order must stay fixed.
        int[] paddingValues = new int[17];
        paddingValues[0] = startSide;
        paddingValues[1] = endSide;
        paddingValues[2] = topSide;
        paddingValues[3] = bottomSide;
        paddingValues[4] = leftSide;
        paddingValues[5] = rightSide;
        paddingValues[6] = startInset;
        paddingValues[7] = endInset;
        paddingValues[8] = topInset;
        paddingValues[9] = bottomInset;
        paddingValues[10] = leftInset;
        paddingValues[11] = rightInset;
        paddingValues[12] = widthSpan;
        paddingValues[13] = heightSpan;
        paddingValues[14] = gapStart;
        paddingValues[15] = gapEnd;
        paddingValues[16] = gapTop;
        // startOverride, endOverride and flagB must be non-null. They are unboxed before the try,
        // so a null throws out of run().
        int startValue = this.startOverride;
        int endValue = this.endOverride;
        boolean useCircleSize = this.flagB;
        try {
            int[] paddingValues2 = new int[paddingValues.length];
            for (int i = 0; i < paddingValues.length; i++) {
                paddingValues2[i] = this.layoutHelper.dimenPx(this.context, paddingValues[i]);
            }
            IslandAnimationController controller = this.layoutHelper.controller;
            float iconScale;
            // When not animated, the scale comes from the geometry. In landscape it is width *
            // 0.65 / 4, so a width of 2.0 gives 0.325. Otherwise it is min(width, height) / 3, so
            // 1.5 gives 0.5.
            if (this.animated) {
                iconScale = this.scale;
            } else {
                if (controller.geometry.isLandscapeRotation()) {
                    float widthRatio = controller.geometry.getState().width;
                    iconScale = (widthRatio * 0.65f) / 4.0f;
                } else {
                    float smallerRatio = Math.min(controller.geometry.getState().width, controller.geometry.getState().height);
                    iconScale = smallerRatio / 3.0f;
                }
            }
            int cardWidth = 0;
            int cardHeight = 0;
            // The anchor's size is used only once it has been laid out (> 0). Until then _20sdp is
            // used for that dimension.
            if (this.anchorView != null && this.anchorView.getWidth() > 0) {
                cardWidth = this.anchorView.getWidth();
            } else {
                cardWidth = this.layoutHelper.dimenPx(this.context, R.dimen._20sdp);
            }
            if (this.anchorView != null && this.anchorView.getHeight() > 0) {
                cardHeight = this.anchorView.getHeight();
            } else {
                cardHeight = this.layoutHelper.dimenPx(this.context, R.dimen._20sdp);
            }
            ConstraintSet startSet = this.motionLayout.getConstraintSet(R.id.start);
            // A missing constraint set throws here. The catch below turns that into "apply
            // nothing", apart from completeLayout.
            Objects.requireNonNull(startSet);
            ConstraintSet endSet = this.motionLayout.getConstraintSet(R.id.end);
            Objects.requireNonNull(endSet);
            int resolvedStart;
            // Priority order: a nonzero extraA when labelled, then at least computeMinWidth() when
            // paused in orientation state 1, then the circle size while notchState is negative,
            // otherwise startOverride.
            if (this.hasLabel && this.extraA != 0) {
                resolvedStart = this.extraA;
            } else if (this.hasLabel && controller.isPaused() && this.flagA && controller.host.orientationState == 1) {
                resolvedStart = Math.max(startValue, controller.host.computeMinWidth());
            } else if (useCircleSize) {
                resolvedStart = controller.host.notchState < 0 ? controller.host.computeCircleSize() : startValue;
            } else {
                resolvedStart = startValue;
            }
            // The resolved start width replaces startOverride only in animated mode.
            int labelWidth = this.animated ? resolvedStart : startValue;
            this.layoutHelper.constrain(startSet, this.labelStart, labelWidth, endValue, 0, 0, 0, this.labelEnd, this.labelEnd, this.labelEnd, 0, iconScale, 0.0f, 0.0f, 47664);
            if (this.iconId != 0) {
                this.layoutHelper.constrain(startSet, this.iconId, cardWidth, cardHeight, paddingValues2[0], 0, 0, this.labelStart, 0, this.labelStart, this.labelStart, iconScale, 0.0f, 1.0f, 26800);
            }
            if (this.extraB != 0) {
                this.layoutHelper.constrain(startSet, this.extraB, paddingValues2[1], paddingValues2[2], paddingValues2[3], paddingValues2[4], 0, 0, this.labelStart, this.labelStart, this.labelStart, iconScale, 0.0f, 1.0f, 10304);
            }
            this.layoutHelper.constrain(startSet, this.extraC, 0, -2, 0, 0, 0, 0, 0, 0, 0, iconScale, 0.0f, 0.0f, 62000);
            // The alpha override applies only when animated. It reaches the label, and the icon
            // and extraB views when they are set.
            if (this.animated && this.alphaOverride != null) {
                startSet.setAlpha(this.labelStart, this.alphaOverride);
                if (this.iconId != 0) {
                    startSet.setAlpha(this.iconId, this.alphaOverride);
                }
                if (this.extraB != 0) {
                    startSet.setAlpha(this.extraB, this.alphaOverride);
                }
            }
            // Without sizeOverride, the end height falls back to the sixth converted dimension.
            int endWidth = this.sizeOverride == null ? paddingValues2[5] : this.sizeOverride.intValue();
            this.layoutHelper.constrain(endSet, this.labelStart, 0, endWidth, paddingValues2[6], paddingValues2[7], 0, 0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 65056);
            int referenceViewId = this.iconId;
            // These three icon containers get -1 as their reference id. Every other icon is
            // referenced to labelStart.
            if (referenceViewId == R.id.cardLeftBigIconParentSingleNotif || referenceViewId == R.id.cardLeftBigIconParentMultiNotif || referenceViewId == R.id.imgBluetoothLayout) {
                referenceViewId = -1;
            } else {
                referenceViewId = this.labelStart;
            }
            if (this.iconId != 0) {
                this.layoutHelper.constrain(endSet, this.iconId, paddingValues2[8], paddingValues2[9], paddingValues2[10], 0, paddingValues2[11], this.labelStart, 0, this.labelStart, referenceViewId, 0.0f, 0.0f, 1.0f, 31888);
            }
            if (this.extraB != 0) {
                this.layoutHelper.constrain(endSet, this.extraB, paddingValues2[12], paddingValues2[13], paddingValues2[15], paddingValues2[16], paddingValues2[14], 0, this.labelStart, this.labelStart, 0, 0.0f, 0.0f, 1.0f, 32320);
            }
            // With motionStart 1, completeLayout runs on the normal path and also after an
            // exception.
            if (this.motionStart == 1) {
                this.layoutHelper.completeLayout(outerContainer);
            }
            // Stops only when the MotionLayout is both detached and not VISIBLE (0). Either
            // condition alone still applies the sets.
            if (!this.motionLayout.isAttachedToWindow() && this.motionLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            // The sets are pushed only when this container is not the controller's current one, or
            // nothing has been applied yet. The end set goes out only when hasLabel.
            if (outerContainer != controller.layoutHost.rootLayout || !controller.sharedState.applied) {
                this.motionLayout.updateState(R.id.start, startSet);
                if (this.hasLabel) {
                    this.motionLayout.updateState(R.id.end, endSet);
                }
                controller.sharedState.applied = true;
            }
            return;
        } catch (Exception e) {
            Log.w("NotchLayoutTask", "Failed to apply island constraint sets", e);
        }
        if (this.motionStart == 1) {
            this.layoutHelper.completeLayout(outerContainer);
        }
    }
}
