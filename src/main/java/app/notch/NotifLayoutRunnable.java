/*
 * Builds the start and end ConstraintSets for a MotionLayout transition between an action anchor
 * and a content anchor, then pushes them into the layout. Sizes are dimension resource ids turned
 * into pixels by AnimationBuilder.dimenPx. Positions come from the screen offset between the two
 * anchors or, in the two notification modes, from the controller's layout offset. completeLayout
 * runs on the content anchor on the success path and again if anything throws. For the
 * controller's root layout, the sets are applied only once.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.telrevia.cook.R;

import java.util.Objects;

public final class NotifLayoutRunnable implements Runnable {
    public final AnimationBuilder sizer;
    public final AccessibilityService service;
    /**
     * startPad, endPad, topPad, bottomPad and pad are dimension resource ids, not pixels; run
     * converts each with dimenPx.
     */
    public final int startPad;
    public final int endPad;
    public final int topPad;
    public final int bottomPad;
    public final int pad;
    public final MotionLayout layout;
    public final View circle;
    public final TextView textView;
    public final RelativeLayout contentAnchor;
    public final RelativeLayout actionAnchor;
    /**
     * View id of the main view in both sets; the top and bottom entries also pass it as their
     * anchor id.
     */
    public final int constraintValue;
    /**
     * Must be non-null, because run unboxes it before its try block; it becomes the width and
     * height of the main view in the start set.
     */
    public final Integer defaultConstraint;
    public final int contentId;
    /**
     * topId and bottomId are optional view ids; 0 skips their constrain and translation calls.
     */
    public final int topId;
    public final int bottomId;
    public final int modeId;
    /**
     * When non-null, it replaces the startPad dimension as the end size. It also makes that size
     * apply even when startPad is 0.
     */
    public final Integer modeOverride;

    public NotifLayoutRunnable(AnimationBuilder sizer, AccessibilityService service, int startPad, int endPad, int topPad, int bottomPad, int pad, MotionLayout layout, View circle, TextView textView, RelativeLayout contentAnchor, RelativeLayout actionAnchor, int constraintValue, Integer defaultConstraint, int contentId, int topId, int bottomId, int modeId, Integer modeOverride) {
        this.sizer = sizer;
        this.service = service;
        this.startPad = startPad;
        this.endPad = endPad;
        this.topPad = topPad;
        this.bottomPad = bottomPad;
        this.pad = pad;
        this.layout = layout;
        this.circle = circle;
        this.textView = textView;
        this.contentAnchor = contentAnchor;
        this.actionAnchor = actionAnchor;
        this.constraintValue = constraintValue;
        this.defaultConstraint = defaultConstraint;
        this.contentId = contentId;
        this.topId = topId;
        this.bottomId = bottomId;
        this.modeId = modeId;
        this.modeOverride = modeOverride;
    }

    @Override
    public final void run() {
        AnimationBuilder animationBuilder = this.sizer;
        int size = this.defaultConstraint;
        AccessibilityService service = this.service;
        MotionLayout motionLayout = this.layout;
        RelativeLayout relativeLayout = this.actionAnchor;
        RelativeLayout relativeLayout2 = this.contentAnchor;
        try {
            int startSize;
            if (modeOverride != null) {
                startSize = modeOverride;
            } else {
                startSize = animationBuilder.dimenPx(service, startPad);
            }
            int baseMargin = animationBuilder.dimenPx(service, 0);
            int baseTopMargin = animationBuilder.dimenPx(service, 0);
            int endPadPx = animationBuilder.dimenPx(service, endPad);
            int topPadPx = animationBuilder.dimenPx(service, topPad);
            int bottomPadPx = animationBuilder.dimenPx(service, bottomPad);
            int padPx = animationBuilder.dimenPx(service, pad);
            int[] actionLocation = new int[2];
            int[] contentLocation = new int[2];
            relativeLayout.getLocationOnScreen(actionLocation);
            relativeLayout2.getLocationOnScreen(contentLocation);
            // The offset runs from the content anchor to the action anchor. For example, an action
            // at (120, 40) and content at (20, 10) give offsetX 100 and offsetY 30.
            float offsetX = actionLocation[0] - contentLocation[0];
            float offsetY = actionLocation[1] - contentLocation[1];
            IslandAnimationController controller = animationBuilder.controller;
            float[] layoutOffset = null;
            // Only the two notification modes ask the controller. If it returns null, the screen
            // difference above stays in use.
            if (modeId == R.id.layoutSingleNotif || modeId == R.id.layoutNotif) {
                layoutOffset = controller.getLayoutOffset(relativeLayout, relativeLayout2);
            }
            if (layoutOffset != null) {
                offsetX = layoutOffset[0];
                offsetY = layoutOffset[1];
            }
            ConstraintSet startSet = motionLayout.getConstraintSet(R.id.start);
            // A layout with no start or end set throws NullPointerException here; the catch then
            // only calls completeLayout.
            Objects.requireNonNull(startSet);
            ConstraintSet endSet = motionLayout.getConstraintSet(R.id.end);
            Objects.requireNonNull(endSet);
            // The top view in the start set copies the current measured size of circle, or of
            // textView when circle is null. It gets 0×0 when both are null.
            View view = this.circle;
            if (view == null) {
                view = this.textView;
            }
            animationBuilder.constrain(startSet, constraintValue, size, size, 0, 0, 0, contentId, contentId, contentId, 0, offsetX, 0.0f, 0.0f, 64056);
            if (topId != 0) {
                animationBuilder.constrain(startSet, topId, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight(), 0, 0, 0, constraintValue, constraintValue, constraintValue, constraintValue, offsetX, 0.0f, 1.0f, 18488);
            }
            if (bottomId != 0) {
                animationBuilder.constrain(startSet, bottomId, animationBuilder.dimenPx(service, R.dimen._35sdp), animationBuilder.dimenPx(service, R.dimen._25sdp), animationBuilder.dimenPx(service, R.dimen._5sdp), animationBuilder.dimenPx(service, R.dimen._20sdp), animationBuilder.dimenPx(service, R.dimen._25sdp), 0, 0, constraintValue, constraintValue, 0.0f, 0.0f, 0.0f, 31808);
            }
            animationBuilder.constrain(startSet, modeId, 0, -2, 0, 0, 0, 0, 0, 0, 0, offsetX, offsetY, 0.0f, 62008);
            // The vertical offset becomes a translation only when the controller supplied it. It
            // goes on the main view and, if present, the top view.
            if (layoutOffset != null) {
                startSet.setTranslationY(constraintValue, offsetY);
                if (topId != 0) {
                    startSet.setTranslationY(topId, offsetY);
                }
            }
            // The main view's end size is startSize when startPad is nonzero or modeOverride is
            // set; otherwise it is 0.
            animationBuilder.constrain(endSet, constraintValue, 0, (startPad != 0 || modeOverride != null) ? startSize : 0, baseMargin, baseTopMargin, 0, 0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 65056);
            if (topId != 0) {
                animationBuilder.constrain(endSet, topId, endPadPx, topPadPx, bottomPadPx, 0, padPx, constraintValue, 0, constraintValue, 0, 0.0f, 0.0f, 1.0f, 32400);
            }
            if (bottomId != 0) {
                animationBuilder.constrain(endSet, bottomId, animationBuilder.dimenPx(service, R.dimen._35sdp), animationBuilder.dimenPx(service, R.dimen._25sdp), animationBuilder.dimenPx(service, R.dimen._5sdp), animationBuilder.dimenPx(service, R.dimen._20sdp), animationBuilder.dimenPx(service, R.dimen._25sdp), 0, 0, constraintValue, 0, 0.0f, 0.0f, 1.0f, 32320);
            }
            animationBuilder.completeLayout(relativeLayout2);
            // Sets are pushed when the layout is attached or visible. Content anchors other than
            // the root layout are updated on every run. The root layout is updated once, and then
            // sharedState.constraintsApplied blocks later updates.
            if (motionLayout.isAttachedToWindow() || motionLayout.getVisibility() == View.VISIBLE) {
                if (relativeLayout2 != controller.layoutHost.rootLayout || !controller.sharedState.constraintsApplied) {
                    motionLayout.updateState(R.id.start, startSet);
                    motionLayout.updateState(R.id.end, endSet);
                    if (relativeLayout2 == controller.layoutHost.rootLayout) {
                        controller.sharedState.constraintsApplied = true;
                    }
                }
            }
        } catch (Exception unused) {
            animationBuilder.completeLayout(relativeLayout2);
        }
    }
}
