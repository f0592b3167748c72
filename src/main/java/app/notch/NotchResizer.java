/*
 * Sizes, shows and hides the notch overlay views of one NativeWindowOwner. When a view already has
 * its target size, it writes layout parameters directly; otherwise it builds a spring
 * SizeAnimationBuilder with start, progress, end and cancel callbacks. Public entry points check
 * the main thread and the closed flag, then route a target code through applyTargetFast or
 * applyTargetInternal to applyTarget or showTargetView. Those compute the size along the notch
 * from the saved width, the minimum width and a measured layout spec, and the cross size from the
 * density height. The paths share the owner's notchState, orientationState, layoutMode and
 * configChanged, so the order of setOrientationState, applyConfiguration and the size computations
 * matters. An optional RangeController lets requestSize drive a resize that can be abandoned, and
 * close stops the delayed task and the running animations.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Also serves as the NativeSizeSource whose musicState and notificationState report the return
 * views' visibilities; closed, resizePending and sizeState are its only mutable fields.
 */
public final class NotchResizer implements AutoCloseable, NativeSizeSource {
    /**
     * The shared owner: its realParams, windowManager, service and visibility owner must be
     * non-null at construction, and the resize paths read and change its state fields.
     */
    public final NativeWindowOwner state;
    /**
     * Copied from state.views at construction, so a later reassignment of the owner's views field
     * is not seen here.
     */
    public final NotchViews viewTree;
    /**
     * Set once by close and never cleared; isViewsDetached reports true while it is set, which
     * blocks the animation paths.
     */
    public boolean closed;
    /**
     * Posted by finishShow one second after a target-3 show and removed again by close.
     */
    public final RunnableTask resizeTask;
    /**
     * Bound to the main looper, so the delayed resizeTask runs on the same thread that
     * checkMainThread demands.
     */
    public final Handler mainHandler;
    /**
     * Cleared by resizeForTarget and applyTarget just before they build a spring resize.
     */
    public boolean resizePending;
    /**
     * Set to 2 when applyTarget starts an animated resize and to 1 when showTargetView starts one.
     */
    public int sizeState;

    /**
     * Validates the owner eagerly. A missing piece throws NullPointerException with the given
     * message, and a visibility owner bound to a different service object throws
     * IllegalArgumentException, so later methods can dereference these fields without checks.
     */
    public NotchResizer(NativeWindowOwner state) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.state = state;
        this.viewTree = Objects.requireNonNull(state.views, "actual resident view tree");
        Objects.requireNonNull(state.service, "actual accessibility service");
        Objects.requireNonNull(state.windowManager, "actual window manager");
        Objects.requireNonNull(state.realParams, "actual REAL window parameters");
        final ViewVisibilityOwner visibility = Objects.requireNonNull(state.visibilityOwner, "actual visibility state");
        // checkInstalled runs before the service comparison, so an uninstalled visibility owner
        // fails there first.
        visibility.checkInstalled();
        // Reference comparison, not equals: a second service instance counts as a mismatch even if
        // it is equal.
        if (visibility.service != state.service) {
            throw new IllegalArgumentException("Visibility owner mismatch");
        }
        this.resizeTask = new RunnableTask(this, 29, state);
    }
    
    /**
     * Returns the _4sdp dimension in pixels. applyLayoutSize and showTargetView add it to the
     * root's width and height, and finishShow and finishHide add it to a target before comparing
     * it with the root's measured size.
     */
    public static int getBasePadding(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen._4sdp);
    }
    
    /**
     * Compares the current thread's Looper with the main one by identity. Called at the start of
     * the resize entry points and close, so their view edits and handler posts happen on the UI
     * thread.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native size presentation requires the main thread");
        }
    }
    
    // Maps a native target to the state code handed to onStateChanged.
    public static int resolveTargetMode(final int target) {
        // Reads the zero-based form of the target: values 0 and 6 map to 2; 1, 2 and 4 map to 1; 3
        // maps to -1; 5 and 7 map to 0; anything else throws. computeTargetSize raises the width
        // to the minimum only for result 1, and measures it for any result above 0.
        switch (ResourceUtils.toZeroBased(target)) {
            default: {
                String enumNameZeroBased;
                switch (target) {
                    default: {
                        enumNameZeroBased = "null";
                        break;
                    }
                    case 1: {
                        enumNameZeroBased = "TARGET_REAL_WITHOUT_BOUNCE";
                        break;
                    }
                    case 2: {
                        enumNameZeroBased = "TARGET_EXTRA";
                        break;
                    }
                    case 3: {
                        enumNameZeroBased = "PREVIEW_VISIBLE";
                        break;
                    }
                    case 4: {
                        enumNameZeroBased = "TARGET_CIRCLE";
                        break;
                    }
                    case 5: {
                        enumNameZeroBased = "TARGET_EXTRA_WITHOUT_BOUNCE";
                        break;
                    }
                    case 6: {
                        enumNameZeroBased = "TARGET_REAL_GONE";
                        break;
                    }
                    case 7: {
                        enumNameZeroBased = "TARGET_REAL_WITHOUT_GONE";
                        break;
                    }
                    case 8: {
                        enumNameZeroBased = "PREVIEW_GONE";
                        break;
                    }
                    case 9: {
                        enumNameZeroBased = "TARGET_HIDE_0";
                        break;
                    }
                }
                // The message names the raw target from a fixed table, with "null" for any raw
                // value outside 1 to 9; the exception is not caught here.
                throw new IllegalArgumentException("Unknown native target: ".concat(enumNameZeroBased));
            }
            case 0:
            case 6: {
                return 2;
            }
            case 1:
            case 2:
            case 4: {
                return 1;
            }
            case 3: {
                return -1;
            }
            case 5:
            case 7: {
                return 0;
            }
        }
    }
    
    /**
     * Accepts null, so early-exit paths can call it with whatever ticket they were given; a
     * non-null ticket is released with true.
     */
    public static void finishCallback(final PendingLayoutRequest pendingLayoutRequest) {
        if (pendingLayoutRequest != null) {
            NotchOrientation.releaseTicket(pendingLayoutRequest, true);
        }
    }
    
    /**
     * Dispatches on the zero-based target. Values 0, 5, 6 and 7 go to applyTargetInternal with the
     * ticket, 1, 2 and 4 go to applyTargetFast without it, and any other value only restores slot
     * views.
     */
    public void showTarget(final Context context, final int target, final View view, final boolean force, final PendingLayoutRequest pendingLayoutRequest) {
        checkMainThread();
        ResourceUtils.checkNotNull(target, "target");
        if (this.closed) {
            return;
        }
        try {
            switch (ResourceUtils.toZeroBased(target)) {
                case 0: {
                    this.applyTargetInternal(context, target, view, force, pendingLayoutRequest, null);
                    break;
                }
                case 1:
                case 2:
                case 4: {
                    this.applyTargetFast(target, context, view, force);
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    this.applyTargetInternal(context, target, view, force, pendingLayoutRequest, null);
                    break;
                }
                default: {
                    this.restoreViewStates(view);
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including an unknown target thrown from resolveTargetMode further down,
            // releases the ticket and still restores the slot views.
            finishCallback(pendingLayoutRequest);
            this.restoreViewStates(view);
        }
    }
    
    /**
     * Springs the real icon (layoutMode 1) or the empty icon to a circle-sized square with a
     * bouncy spring. Detached views make it a no-op, and any exception is swallowed.
     */
    public void animateNotchStart() {
        final NativeWindowOwner state = this.state;
        checkMainThread();
        if (this.isViewsDetached()) {
            return;
        }
        try {
            final int layoutMode = state.layoutMode;
            ImageView imageView;
            if (layoutMode == 1) {
                imageView = this.viewTree.realIcon;
            }
            else {
                imageView = this.viewTree.emptyIcon;
            }
            // -2 is the orientation state refreshTarget compares against for non-circle targets,
            // so a later unforced refresh of such a target returns early once notchState matches
            // as well.
            state.setOrientationState(-2);
            final int computeCircleSize = state.computeCircleSize();
            state.configChanged = false;
            // Only one size animator runs per view: a running one is cancelled before the new
            // builder is made.
            final SizeAnimator sizeAnimator = SizeAnimator.findFor(imageView);
            if (sizeAnimator != null) {
                sizeAnimator.cancel(true);
            }
            final SizeAnimationBuilder animator = this.createAnimator(imageView);
            animator.setSize(computeCircleSize, computeCircleSize);
            animator.spec = SpringConfig.BOUNCY;
            animator.cancelAction = new DeferredViewTask(this, 0, imageView);
            animator.build();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Resizes the empty icon and the root to the circle size (target 4), or to the saved width by
     * the density height. When the frame already has that size, it writes layout parameters at
     * once; otherwise it builds a critically damped spring with start, progress and cancel
     * actions. A null context falls back to the owner's service, and exceptions are swallowed.
     */
    public void resizeForTarget(Context service, final int target) {
        checkMainThread();
        ResourceUtils.checkNotNull(target, "target");
        if (this.isViewsDetached()) {
            return;
        }
        final NativeWindowOwner state = this.state;
        if (service == null) {
            service = state.service;
        }
        try {
            // Outside wide orientation the frame's width and height are swapped here, so width
            // always holds the size along the notch and height the cross size.
            final boolean wideOrientation = this.isWideOrientation();
            final NotchViews viewTree = this.viewTree;
            int width;
            if (wideOrientation) {
                width = viewTree.emptyBack.getWidth();
            }
            else {
                width = viewTree.emptyBack.getHeight();
            }
            int height;
            if (wideOrientation) {
                height = viewTree.emptyBack.getHeight();
            }
            else {
                height = viewTree.emptyBack.getWidth();
            }
            state.configChanged = false;
            final ImageView emptyIcon = viewTree.emptyIcon;
            final View frame = viewTree.emptyBack;
            final SizeAnimator animator = SizeAnimator.findFor(emptyIcon);
            if (animator != null) {
                animator.cancel(true);
            }
            // Target 4 means circle here: orientationState becomes -1 and both sizes come from
            // computeCircleSize. Other targets use state 0, the saved width and the density
            // height.
            final boolean circle = target == 4;
            state.setOrientationState(circle ? -1 : 0);
            int targetWidth;
            if (circle) {
                targetWidth = state.computeCircleSize();
            }
            else {
                targetWidth = this.getSavedNotchWidth();
            }
            if (!circle) {
                // Runs after the saved width is read and before computeDensityHeight, and only for
                // non-circle targets.
                state.applyConfiguration(state.service, true);
            }
            int targetHeight;
            if (circle) {
                targetHeight = state.computeCircleSize();
            }
            else {
                targetHeight = state.computeDensityHeight();
            }
            // Example: wide orientation, a 200x40 frame, saved width 200 and density height 40
            // give a match, so nothing animates and only the parameters, visibility and layout
            // size are set.
            if (width == targetWidth && height == targetHeight) {
                frame.setAlpha(1.0f);
                // The frame is made visible only when the owner allows the notch; alpha is reset
                // to 1 either way.
                if (state.shouldShowNotch()) {
                    state.setKeyguardState(0);
                    frame.setVisibility(View.VISIBLE);
                }
                final ViewGroup.LayoutParams layoutParams = viewTree.emptyIcon.getLayoutParams();
                // The icon's size is swapped back to screen axes: a notch 200 long is 200 wide in
                // wide orientation and 200 tall otherwise.
                layoutParams.width = wideOrientation ? targetWidth : targetHeight;
                layoutParams.height = wideOrientation ? targetHeight : targetWidth;
                viewTree.emptyIcon.setLayoutParams(layoutParams);
                state.featureController.layoutTracker.reset();
                state.setOrientation(state.notchState);
                // applyLayoutSize takes the cross size before the along size, so targetHeight goes
                // first.
                this.applyLayoutSize(service, wideOrientation, targetHeight, targetWidth);
                if (!circle) {
                    // Pending updates are posted only for the non-circle size.
                    state.postPendingUpdate();
                }
                // For circle targets with the hide_the_small_notch_on_camera preference on,
                // configuration is reapplied with false after the resize.
                if (state.featureController.getPrefBoolean("hide_the_small_notch_on_camera", false) && circle) {
                    state.applyConfiguration(state.service, false);
                    return;
                }
            }
            else {
                // The sizes differ, so the icon is animated instead of set.
                this.resizePending = false;
                final SizeAnimationBuilder animator2 = this.createAnimator(viewTree.emptyIcon);
                // Long side first in wide orientation. For example, targetWidth 200 and targetHeight 40 give 200x40
                // wide and 40x200 otherwise.
                animator2.setSize(wideOrientation ? targetWidth : targetHeight, wideOrientation ? targetHeight : targetWidth);
                animator2.spec = SpringConfig.CRITICALLY_DAMPED;
                animator2.startAction = new RevealTask(this, 1);
                animator2.resultConsumer = new ProgressListener(this, circle, 2);
                animator2.cancelAction = new SwitchTask(this, service, target, 8);
                animator2.build();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Moves the real window. A horizontal offset goes straight to x; a vertical one goes to y and
     * is negated when logicalRotation is 1, so offset 12 gives y -12. The shared realParams object
     * is edited in place and pushed with updateViewLayout on the real small layout, which must be
     * attached to the window manager.
     */
    public void updateWindowOffset(final int offset, final boolean horizontal) {
        final NativeWindowOwner state = this.state;
        final WindowManager.LayoutParams realParams = state.realParams;
        if (horizontal) {
            realParams.x = offset;
        }
        else {
            realParams.y = offset * ((state.logicalRotation == 1) ? -1 : 1);
        }
        state.windowManager.updateViewLayout(this.viewTree.realSmallLayout, realParams);
    }
    
    /**
     * Resizes the real icon to computeTargetSize by the circle or density height, then finishes
     * the show. It returns silently for a stale controller; when views are detached, it releases
     * the ticket and finishes the controller. If the icon already has the size, parameters are
     * written and the show is finished at once or through the ticket. Otherwise a soft spring
     * runs, with callbacks that carry the offset data. targetWidth is only handed to the progress
     * listener.
     */
    public void applyTarget(Context service, final int target, final int targetWidth, final PendingLayoutRequest pendingLayoutRequest, final RangeController rangeController) {
        checkMainThread();
        if (rangeController != null && !rangeController.isStillValid()) {
            return;
        }
        if (this.isViewsDetached()) {
            finishCallback(pendingLayoutRequest);
            if (rangeController != null) {
                rangeController.finish("r0-blocked");
            }
            return;
        }
        final NativeWindowOwner state = this.state;
        if (service == null) {
            service = state.service;
        }
        final boolean wideOrientation = this.isWideOrientation();
        // Circle targets drop vertical centering and get a top margin instead; all others stay
        // centered.
        this.setBackLayoutCentered(target != 4);
        final View realIcon = this.viewTree.realIcon;
        final ViewGroup.LayoutParams layoutParams = realIcon.getLayoutParams();
        // Read from layout parameters rather than the measured size, so a size that is set but not
        // yet laid out already counts.
        int currentSize;
        if (wideOrientation) {
            currentSize = layoutParams.width;
        }
        else {
            currentSize = layoutParams.height;
        }
        int targetHeight;
        if (target == 4) {
            targetHeight = state.computeCircleSize();
        }
        else {
            targetHeight = state.computeDensityHeight();
        }
        state.configChanged = false;
        // An unknown target throws here, and the exception propagates to the caller.
        state.setOrientationState(resolveTargetMode(target));
        final int computeTargetSize = this.computeTargetSize(service, target);
        // The ticket records the requested size only while NotchOrientation still reports it
        // valid.
        if (pendingLayoutRequest != null && NotchOrientation.isTicketValid(pendingLayoutRequest)) {
            pendingLayoutRequest.requestedWidth = computeTargetSize;
            pendingLayoutRequest.requestedHeight = targetHeight;
        }
        if (target != 4) {
            state.applyConfiguration(service, true);
        }
        // Without a controller, the root is resized at once when its measured along size differs
        // from the target; targets 4, 6, 7 and 8 are excluded from this early resize.
        if (rangeController == null && this.getCurrentSize(wideOrientation) != computeTargetSize && target != 6 && target != 8 && target != 4 && target != 7) {
            this.applyLayoutSize(service, wideOrientation, targetHeight, computeTargetSize);
        }
        int notchPadding;
        // Flexible mode at an ineligible rotation uses no padding, the same case in which
        // adjustForOffset returns 0.
        if (!CompatHelper.isEligibleMode(state.windowManager.getDefaultDisplay().getRotation()) && state.notchMode == VisibilityMode.Flexible) {
            notchPadding = 0;
        }
        else {
            notchPadding = state.preferences.getXCoordinate();
        }
        int windowOffset;
        // The window's current offset along the notch, captured before the animation and passed to
        // its listener.
        if (wideOrientation) {
            windowOffset = state.realParams.x;
        }
        else {
            windowOffset = state.realParams.y;
        }
        final int adjustForOffset = this.adjustForOffset(computeTargetSize, notchPadding);
        final View view = realIcon;
        // Example: with current and target size both 200, auto-expand off and target 1, this
        // instant path is taken. With auto-expand on or target 3, it is taken only when the
        // adjusted offset is not negative.
        if (currentSize == computeTargetSize && (!state.shouldAutoExpand() && target != 3 || adjustForOffset >= 0)) {
            if (rangeController != null) {
                // The controller gets its final value before the layout is written.
                rangeController.setProgress(computeTargetSize);
            }
            if (adjustForOffset < 0 && !state.shouldAutoExpand() && state.orientationState > 0) {
                state.featureController.layoutTracker.reset();
            }
            final ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
            int width;
            if (wideOrientation) {
                width = computeTargetSize;
            }
            else {
                width = targetHeight;
            }
            layoutParams2.width = width;
            int height;
            if (wideOrientation) {
                height = targetHeight;
            }
            else {
                height = computeTargetSize;
            }
            layoutParams2.height = height;
            // Calls setLayoutParams and requestLayout so the edited size is laid out.
            view.setLayoutParams(layoutParams2);
            view.requestLayout();
            // With a ticket, finishing waits for requestSizedLayout to run the action with the
            // same sizes; without one, finishShow runs now.
            if (pendingLayoutRequest != null) {
                pendingLayoutRequest.requestSizedLayout(computeTargetSize, targetHeight, new ActionRunnable(this, service, target, wideOrientation, computeTargetSize, targetHeight, 0));
            }
            else {
                this.finishShow(service, target, wideOrientation, computeTargetSize, targetHeight);
            }
            if (rangeController != null) {
                // The controller is marked complete even when finishing is still waiting on the
                // ticket.
                rangeController.finish("complete");
            }
            return;
        }
        if (target != 4) {
            state.applyConfiguration(service, true);
        }
        double contentFillRatio;
        // Target 1 gets 0.2 and all others 0.9; the value is used only by the progress listener.
        if (target == 1) {
            contentFillRatio = 0.2;
        }
        else {
            contentFillRatio = 0.9;
        }
        this.resizePending = false;
        // Marks an animated resize of the real icon; showTargetView uses 1.
        this.sizeState = 2;
        final SizeAnimator animator = SizeAnimator.findFor(view);
        if (animator != null) {
            animator.cancel(true);
        }
        final SizeAnimationBuilder animator2 = this.createAnimator(this.viewTree.realIcon);
        ConditionCheck visibilityCondition;
        if (rangeController == null) {
            visibilityCondition = null;
        }
        else {
            visibilityCondition = new ConditionCheck(rangeController, 29);
        }
        animator2.visibilityCondition = visibilityCondition;
        int width;
        if (wideOrientation) {
            width = computeTargetSize;
        }
        else {
            width = targetHeight;
        }
        int height;
        if (wideOrientation) {
            height = targetHeight;
        }
        else {
            height = computeTargetSize;
        }
        animator2.setSize(width, height);
        animator2.spec = SpringConfig.SOFT;
        animator2.startAction = new PanelRevealTask(this, rangeController, target, 1);
        animator2.resultConsumer = new AnimationListener(this, rangeController, wideOrientation, adjustForOffset, targetWidth, computeTargetSize, notchPadding, windowOffset, contentFillRatio);
        animator2.endAction = new DeferredViewTask(pendingLayoutRequest, 1, rangeController);
        animator2.cancelAction = new ResizeTask(this, rangeController, computeTargetSize, service, target, notchPadding, pendingLayoutRequest);
        final SizeAnimator build = animator2.build();
        // A controller that finished while the animator was being built does not get it stored.
        if (rangeController != null && !rangeController.finished) {
            rangeController.pendingCheck = build;
        }
    }
    
    /**
     * Starts a size request driven by a new RangeController built from the supplier and consumer.
     * A stale controller or detached views finish it with "size-blocked", and any RuntimeException
     * thrown on the way finishes it with "size-failure". Target 1 with a controller never matches
     * the in-place shortcuts of applyTargetInternal, so once past these checks it reaches
     * showTargetView.
     */
    public void requestSize(final BooleanSupplier booleanSupplier, final Consumer consumer) {
        final NativeWindowOwner state = this.state;
        checkMainThread();
        final RangeController rangeController = new RangeController(this, booleanSupplier, consumer);
        try {
            if (!rangeController.isStillValid() || this.isViewsDetached()) {
                rangeController.finish("size-blocked");
                return;
            }
            // No ticket and no view are passed, so only the controller reports the outcome.
            this.applyTargetInternal(state.service, 1, null, false, null, rangeController);
        }
        catch (RuntimeException ex) {
            rangeController.finish("size-failure");
        }
    }
    
    /**
     * cancelled or a closed owner makes this a no-op. Otherwise the icon is zeroed and layoutMode reset
     * before the root is resized.
     */
    public void resetSize(final Context context, final boolean wideOrientation, final int crossSize, final int alongSize, final boolean cancelled) {
        // Re-centering the back layout at the end undoes the top margin that applyTarget sets for
        // circle targets.
        if (cancelled || this.closed) {
            return;
        }
        final View realIcon = this.viewTree.realIcon;
        final ViewGroup.LayoutParams layoutParams = realIcon.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        realIcon.setLayoutParams(layoutParams);
        this.state.layoutMode = 0;
        this.applyLayoutSize(context, wideOrientation, crossSize, alongSize);
        this.setBackLayoutCentered(true);
    }
    
    /**
     * Read from the owner's primary preferences cast to SharedPreferences; the config width is the
     * default when no "notchWidth" is stored.
     */
    public int getSavedNotchWidth() {
        final NativeWindowOwner state = this.state;
        return ((SharedPreferences) state.preferences.primary).getInt("notchWidth", state.getNotchWidthFromConfig());
    }
    
    /**
     * crossSize is the cross size and alongSize the size along the notch; wideOrientation selects which goes to the width.
     */
    public void applyLayoutSize(final Context context, final boolean wideOrientation, final int crossSize, final int alongSize) {
        // The root is the empty collapsed layout; its layout parameters object is edited in place
        // and set again so the change is applied.
        final FlexibleRelativeLayout rootLayout = this.viewTree.emptyCollapsedLayout;
        final ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        int width;
        if (wideOrientation) {
            width = alongSize;
        }
        else {
            width = crossSize;
        }
        // Padding is added on both sides. For example, padding 8, wideOrientation, crossSize 40 and alongSize 200 give a
        // root of 208x48.
        layoutParams.width = getBasePadding(context) + width;
        final int height = wideOrientation ? crossSize : alongSize;
        // The height gets the same _4sdp padding as the width, read from the resources directly
        // instead of through getBasePadding.
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen._4sdp) + height;
        rootLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * Keeps the empty back view's visibility and the owner's keyguard state in step; finishHide
     * later reads that state, where 0 is View.VISIBLE.
     */
    public void setViewVisibility(final int visibility) {
        this.viewTree.emptyBack.setVisibility(visibility);
        this.state.setKeyguardState(visibility);
    }
    
    /**
     * Cancels any running fade of the root and leaves it fully opaque. layoutMode is first cleared
     * in the field and then set to 1 through setLayoutMode, and the empty back view ends up
     * invisible.
     */
    public void resetToIdle() {
        final FlexibleRelativeLayout rootLayout = this.viewTree.emptyCollapsedLayout;
        rootLayout.animate().cancel();
        rootLayout.setAlpha(0.0f);
        this.state.layoutMode = 0;
        rootLayout.setAlpha(1.0f);
        this.state.setLayoutMode(1);
        this.setViewVisibility(View.INVISIBLE);
    }
    
    /**
     * Like resetSize, but the real icon keeps its size, and instead of re-centering, a RevealTask
     * is queued through the root's post, so it runs on the UI thread after the current work rather
     * than immediately.
     */
    public void resizeDelayed(final Context context, final boolean wideOrientation, final int crossSize, final int alongSize, final boolean cancelled) {
        if (!cancelled) {
            if (this.closed) {
                return;
            }
            this.state.layoutMode = 0;
            this.applyLayoutSize(context, wideOrientation, crossSize, alongSize);
            this.viewTree.emptyCollapsedLayout.post(new RevealTask(this, 0));
        }
    }
    
    /**
     * Example: saved width 150 and minimum width 180 give 180 when the mode is 1. Then, for any
     * mode above 0, a non-null measured spec replaces the width with spec.start. Modes 0 and -1
     * return the saved width unchanged, and circle targets skip all of this.
     */
    public int computeTargetSize(final Context context, final int target) {
        final NativeWindowOwner state = this.state;
        if (target == 4) {
            return state.computeCircleSize();
        }
        int width = this.getSavedNotchWidth();
        if (resolveTargetMode(target) == 1) {
            width = Math.max(width, state.computeMinWidth());
        }
        if (resolveTargetMode(target) > 0) {
            final LayoutSpec measureCountFor = CountDisplayController.measureCountFor(this.viewTree.realSmallLayout, width, state.computeDensityHeight());
            if (measureCountFor != null) {
                width = measureCountFor.start;
            }
        }
        return width;
    }
    
    /**
     * Moves value away from zero by the notch offset. For example, offset 3 turns 5 into 8, -5 into
     * -8 and 0 into 3. Flexible mode at an ineligible rotation, or a zero offset, give 0.
     */
    public int adjustForOffset(final int targetSize, final int value) {
        final NativeWindowOwner state = this.state;
        // The offset comes from the X coordinate preference, the target size and the
        // configuration, not from value, and it is computed before the mode check.
        final int computeNotchOffset = CompatHelper.computeNotchOffset(state.preferences.getXCoordinate(), targetSize, state.configuration);
        if (!CompatHelper.isEligibleMode(state.windowManager.getDefaultDisplay().getRotation()) && state.notchMode == VisibilityMode.Flexible) {
            return 0;
        }
        if (computeNotchOffset == 0) {
            return 0;
        }
        if (value < 0) {
            return value - computeNotchOffset;
        }
        return value + computeNotchOffset;
    }
    
    /**
     * Returns false only when the resizer is open, the resident service is installed and non-null,
     * and all four of the real small, empty small, big and rounded small layouts are attached;
     * anything else counts as detached.
     */
    public boolean isViewsDetached() {
        boolean detached = true;
        if (!this.closed) {
            final NativeWindowOwner state = this.state;
            if (state.isResidentServiceInstalled() && state.service != null) {
                final NotchViews viewTree = this.viewTree;
                if (!viewTree.realSmallLayout.isAttachedToWindow() || !viewTree.emptySmallLayout.isAttachedToWindow()) {
                    return detached;
                }
                if (viewTree.bigLayout.isAttachedToWindow() && viewTree.roundedSmallLayout.isAttachedToWindow()) {
                    detached = false;
                    return detached;
                }
                return detached;
            }
        }
        return detached;
    }
    
    @Override
    public void close() {
        // Runs once and only on the main thread. It removes the queued resizeTask, stops the
        // root's fade and clears its listener, because a ViewPropertyAnimator keeps its listener
        // for later animations. It then cancels the size animators of both icons with false, where
        // the resize paths cancel with true.
        checkMainThread();
        if (!this.closed) {
            this.closed = true;
            this.mainHandler.removeCallbacks(this.resizeTask);
            final FlexibleRelativeLayout rootLayout = this.viewTree.emptyCollapsedLayout;
            rootLayout.animate().cancel();
            rootLayout.animate().setListener(null);
            final SizeAnimator animator = SizeAnimator.findFor(this.viewTree.realIcon);
            if (animator != null) {
                animator.cancel(false);
            }
            final SizeAnimator animator2 = SizeAnimator.findFor(this.viewTree.emptyIcon);
            if (animator2 != null) {
                animator2.cancel(false);
            }
        }
    }
    
    /** The notification return view's visibility: 0 hands a notification-kind resize to the route. */
    @Override
    public int notificationState() {
        return this.state.visibilityOwner.getNotificationReturnVisibility();
    }

    /** The music return view's visibility: 0 hands a music-kind resize to the route. */
    @Override
    public int musicState() {
        return this.state.visibilityOwner.getMusicReturnVisibility();
    }

    /**
     * Tags the builder with the playback kind: a visible music return view wins, then a visible
     * notification return view; if neither is visible, the builder keeps its default kind.
     */
    public SizeAnimationBuilder createAnimator(final View view) {
        final SizeAnimationBuilder sizeAnimationBuilder = new SizeAnimationBuilder(view);
        final ViewVisibilityOwner visibilityOwner = this.state.visibilityOwner;
        if (visibilityOwner.getMusicReturnVisibility() == View.VISIBLE) {
            sizeAnimationBuilder.kind = PlaybackSource.MUSIC;
            return sizeAnimationBuilder;
        }
        if (visibilityOwner.getNotificationReturnVisibility() == View.VISIBLE) {
            sizeAnimationBuilder.kind = PlaybackSource.NOTIFICATION;
        }
        return sizeAnimationBuilder;
    }
    
    /**
     * When centered, the vertical centering rule is on and the top margin is 0. Otherwise the rule
     * is removed and the top margin becomes the _2sdp dimension from the service's resources.
     */
    public void setBackLayoutCentered(final boolean centered) {
        final RoundedClipLayout roundedClipLayout = (RoundedClipLayout) this.viewTree.realSmallLayout.findViewById(R.id.backParentRealSmall);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roundedClipLayout.getLayoutParams();
        if (centered) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        else {
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        int dimensionPixelSize = 0;
        if (!centered) {
            dimensionPixelSize = this.state.service.getResources().getDimensionPixelSize(R.dimen._2sdp);
        }
        layoutParams.topMargin = dimensionPixelSize;
        roundedClipLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * Measured size of the root, padding included, so it is 0 before the first layout pass;
     * finishShow and finishHide compare it with a target plus getBasePadding.
     */
    public int getCurrentSize(final boolean wideOrientation) {
        final FlexibleRelativeLayout rootLayout = this.viewTree.emptyCollapsedLayout;
        if (wideOrientation) {
            return rootLayout.getWidth();
        }
        return rootLayout.getHeight();
    }
    
    /**
     * Returns false when auto-expand is on and the target is 7; otherwise it returns false only
     * when the config gate is locked, not exempt, and the target is not 3. Example: a locked,
     * non-exempt gate gives false for target 1 but true for target 3, unless the first rule
     * applies.
     */
    public boolean isSpecialTarget(final int target) {
        final NativeWindowOwner state = this.state;
        return (!state.shouldAutoExpand() || target != 7)
                && (!state.featureController.configGate.isLocked() || state.featureController.configGate.isExempt() || target == 3);
    }
    
    /**
     * Grows the real icon along the notch to the measured form of targetWidth, by the density
     * height. Detached views finish the controller with "f1-blocked" before the staleness check,
     * the reverse of applyTarget's order. With a controller, the root is first fixed at its
     * current along size; without one, it is sized from the saved width. A spring then runs:
     * critically damped when starting collapsed, bouncy otherwise.
     */
    public void showTargetView(Context service, final int target, final int targetWidth, final View view, final RangeController rangeController) {
        checkMainThread();
        if (this.isViewsDetached()) {
            if (rangeController != null) {
                rangeController.finish("f1-blocked");
            }
            return;
        }
        if (rangeController != null && !rangeController.isStillValid()) {
            return;
        }
        final NativeWindowOwner state = this.state;
        if (service == null) {
            service = state.service;
        }
        // Configuration is applied before any size is read, and unlike applyTarget this happens
        // for every target, circle included.
        state.applyConfiguration(state.service, true);
        this.setBackLayoutCentered(true);
        final boolean wideOrientation = this.isWideOrientation();
        final int computeDensityHeight = state.computeDensityHeight();
        int savedWidth = this.getSavedNotchWidth();
        state.configChanged = false;
        // Only targets 2 and 3 raise the saved width to the minimum before measuring.
        if (target == 2 || target == 3) {
            savedWidth = Math.max(savedWidth, state.computeMinWidth());
        }
        final NotchViews viewTree = this.viewTree;
        final LayoutSpec measureCountFor = CountDisplayController.measureCountFor(viewTree.realSmallLayout, savedWidth, computeDensityHeight);
        if (measureCountFor != null) {
            savedWidth = measureCountFor.start;
        }
        // The animation targets the measured form of targetWidth. The widened saved width above only sizes
        // the root when there is no controller.
        final LayoutSpec targetSpec = CountDisplayController.measureCountFor(viewTree.realSmallLayout, targetWidth, computeDensityHeight);
        final int measuredWidth;
        if (targetSpec == null) {
            measuredWidth = targetWidth;
        }
        else {
            measuredWidth = targetSpec.start;
        }
        if (rangeController != null) {
            // computeTargetSize is stored as value, but the root and icon below are sized from
            // mode, which comes from the root's current size.
            final int computeTargetSize = this.computeTargetSize(service, target);
            rangeController.context = service;
            rangeController.shown = wideOrientation;
            rangeController.value = computeTargetSize;
            rangeController.limit = computeDensityHeight;
            final NotchResizer owner = rangeController.owner;
            final ViewGroup.LayoutParams layoutParams = owner.viewTree.emptyCollapsedLayout.getLayoutParams();
            final int currentSize = owner.getCurrentSize(wideOrientation);
            // Falls back to the requested layout size while the root is not measured beyond its padding.
            final int baseSize = currentSize <= getBasePadding(service)
                    ? (wideOrientation ? layoutParams.width : layoutParams.height)
                    : currentSize;
            // mode is the current along size without padding, floored at 0. Example: a root 208
            // wide in wide orientation, with padding 8, gives 200.
            rangeController.mode = Math.max(0, baseSize - service.getResources().getDimensionPixelSize(R.dimen._4sdp));
            final int iconWidth = owner.viewTree.realIcon.getWidth();
            final View realIcon = owner.viewTree.realIcon;
            final int iconHeight = realIcon.getHeight();
            // A measured icon is only grown along the notch, never shrunk: wide orientation takes
            // the larger of its width and mode, otherwise the larger of its height and mode. An
            // unmeasured icon is left alone.
            if (iconWidth > 0 && iconHeight > 0) {
                final ViewGroup.LayoutParams layoutParams2 = realIcon.getLayoutParams();
                int newWidth;
                if (wideOrientation) {
                    newWidth = Math.max(iconWidth, rangeController.mode);
                }
                else {
                    newWidth = iconWidth;
                }
                layoutParams2.width = newWidth;
                int newHeight;
                if (wideOrientation) {
                    newHeight = iconHeight;
                }
                else {
                    newHeight = Math.max(iconHeight, rangeController.mode);
                }
                layoutParams2.height = newHeight;
                realIcon.setLayoutParams(layoutParams2);
            }
            // The root is resized with the density height across and mode along; since mode had
            // the padding removed and applyLayoutSize adds it back, the along size is kept.
            owner.applyLayoutSize(rangeController.context, rangeController.shown, rangeController.limit, rangeController.mode);
        }
        else {
            final FlexibleRelativeLayout rootLayout2 = viewTree.emptyCollapsedLayout;
            final ViewGroup.LayoutParams layoutParams3 = rootLayout2.getLayoutParams();
            int rootWidth;
            if (wideOrientation) {
                rootWidth = savedWidth;
            }
            else {
                rootWidth = computeDensityHeight;
            }
            layoutParams3.width = getBasePadding(service) + rootWidth;
            int rootHeight;
            if (wideOrientation) {
                rootHeight = computeDensityHeight;
            }
            else {
                rootHeight = savedWidth;
            }
            layoutParams3.height = service.getResources().getDimensionPixelSize(R.dimen._4sdp) + rootHeight;
            if (layoutParams3 != rootLayout2.getLayoutParams()) {
                rootLayout2.setLayoutParams(layoutParams3);
                rootLayout2.requestLayout();
            }
        }
        this.sizeState = 1;
        // Starting collapsed means no controller and orientationState -1, the state
        // resizeForTarget sets for circles.
        final boolean startCollapsed = rangeController == null && state.orientationState == -1;
        if (startCollapsed) {
            final View realIcon2 = viewTree.realIcon;
            final ViewGroup.LayoutParams layoutParams4 = realIcon2.getLayoutParams();
            final int computeCircleSize = state.computeCircleSize();
            // An icon whose parameters are 1 pixel or less on either side gets a circle-sized
            // square before the spring is built.
            if (layoutParams4 != null && computeCircleSize > 0 && (layoutParams4.width <= 1 || layoutParams4.height <= 1)) {
                layoutParams4.width = computeCircleSize;
                layoutParams4.height = computeCircleSize;
                realIcon2.setLayoutParams(layoutParams4);
            }
        }
        final SizeAnimationBuilder animator = this.createAnimator(viewTree.realIcon);
        animator.visibilityCondition = ((rangeController == null) ? null : new ConditionCheck(rangeController, 29));
        if (startCollapsed) {
            animator.animated = true;
        }
        int animWidth;
        if (wideOrientation) {
            animWidth = measuredWidth;
        }
        else {
            animWidth = computeDensityHeight;
        }
        int animHeight;
        if (wideOrientation) {
            animHeight = computeDensityHeight;
        }
        else {
            animHeight = measuredWidth;
        }
        // Only the along size targets measuredWidth; the cross size is the density height, swapped
        // into place when not wide.
        animator.setSize(animWidth, animHeight);
        SpringConfig springConfig;
        if (startCollapsed) {
            springConfig = SpringConfig.CRITICALLY_DAMPED;
        }
        else {
            springConfig = SpringConfig.BOUNCY;
        }
        animator.spec = springConfig;
        animator.startAction = new PanelRevealTask(this, rangeController, target, 0);
        animator.resultConsumer = new ProgressListener(rangeController, wideOrientation, 3);
        animator.endAction = new DispatchTask7(this, rangeController, view, 19);
        animator.cancelAction = new ResizeTask(this, rangeController, view, service, target, targetWidth, measuredWidth);
        final SizeAnimator build = animator.build();
        if (rangeController != null && !rangeController.finished) {
            rangeController.pendingCheck = build;
        }
    }
    
    /**
     * Every caller here fades the root to 0 over 50 ms; a running fade is cancelled first, so the
     * new fade starts from the current alpha.
     */
    public void animateAlpha(final float alpha, final long duration, final Consumer consumer) {
        final FlexibleRelativeLayout rootLayout = this.viewTree.emptyCollapsedLayout;
        rootLayout.animate().cancel();
        rootLayout.animate().alpha(alpha).setDuration(duration).setListener(new AnimationEndListener(this, consumer, 1)).start();
    }
    
    /**
     * Finishes a show once the real icon has its size. The first branch (auto-expand off and
     * target not 3, or a circle) makes the visibility controller visible and fades the root out
     * with an ActionConsumer2 carrying the sizes. The second, for a non-special target while the
     * notch is not hidden, fades only when the root's measured size differs from the target plus
     * padding. Otherwise the root is resized directly after any idle reset. The trailing
     * orientation, configuration and pending-update steps run in every branch.
     */
    public void finishShow(final Context context, final int target, final boolean wideOrientation, final int targetWidth, final int targetHeight) {
        final NativeWindowOwner state = this.state;
        if (!state.shouldAutoExpand() && target != 3 || target == 4) {
            state.featureController.visibilityController.setVisible(true);
            this.animateAlpha(0.0f, 50L, new ActionConsumer2(this, context, wideOrientation, targetHeight, targetWidth, 2));
        }
        else {
            final boolean specialTarget = this.isSpecialTarget(target);
            if (!specialTarget && !state.isNotchHidden()) {
                // Example: in wide orientation with targetWidth 200 and padding 8, the fade runs
                // only when the root's measured width is not 208.
                if (this.getCurrentSize(wideOrientation) != ((wideOrientation ? targetWidth : targetHeight) + getBasePadding(context))) {
                    state.refreshPrefs();
                    if (state.shouldShowNotch()) {
                        this.setViewVisibility(View.VISIBLE);
                    }
                    this.animateAlpha(0.0f, 50L, new ActionConsumer2(this, context, wideOrientation, targetHeight, targetWidth, 3));
                }
            }
            else {
                if (specialTarget) {
                    // A special target resets to idle only when auto-expand is on, notchState is
                    // 1, layoutMode is 0, the notch is not hidden and, after preferences are
                    // refreshed, it may be shown.
                    if (state.shouldAutoExpand() && state.notchState == 1 && state.layoutMode == 0 && !state.isNotchHidden()) {
                        state.refreshPrefs();
                        if (state.shouldShowNotch()) {
                            this.resetToIdle();
                        }
                    }
                }
                else if (state.shouldAutoExpand()) {
                    state.refreshPrefs();
                    if (state.shouldShowNotch()) {
                        this.resetToIdle();
                    }
                }
                // Runs for both the special and hidden cases, after any reset to idle.
                this.applyLayoutSize(context, wideOrientation, targetHeight, targetWidth);
            }
        }
        state.setOrientation(state.notchState);
        state.applyConfiguration(context, false);
        state.postPendingUpdate();
        // The counter counts only non-negative notch states.
        if (state.notchState >= 0) {
            state.featureController.counter.increment();
        }
        if (target == 3) {
            // The delayed task runs one second after a target-3 show unless close removes it
            // first.
            this.mainHandler.postDelayed(this.resizeTask, 1000L);
        }
    }
    
    /**
     * Shares finishShow's three-way choice but uses ActionConsumer2 codes 1 and 0. A circle target
     * first restores the empty back view when the notch may be shown, is not hidden, notchState is
     * -1 and the keyguard state is not 0, the value setViewVisibility stores for View.VISIBLE.
     * Target 3 never gets the direct layout resize; it hides the dummy notification at the end
     * instead.
     */
    public void finishHide(final Context context, final int target, final boolean wideOrientation, final int targetWidth, final int targetHeight) {
        final NativeWindowOwner state = this.state;
        if (!state.shouldAutoExpand() && target != 3 || target == 4) {
            state.featureController.visibilityController.setVisible(true);
            if (target == 4) {
                final boolean shouldShowNotch = state.shouldShowNotch();
                final boolean notchHidden = state.isNotchHidden();
                final int notchState = state.notchState;
                final int keyguardState = state.keyguardState;
                if (shouldShowNotch && !notchHidden && notchState == -1 && keyguardState != 0) {
                    this.viewTree.emptyBack.setAlpha(1.0f);
                    this.setViewVisibility(View.VISIBLE);
                }
            }
            this.animateAlpha(0.0f, 50L, new ActionConsumer2(this, context, wideOrientation, targetHeight, targetWidth, 1));
        }
        else if (!this.isSpecialTarget(target) && !state.isNotchHidden()) {
            if (this.getCurrentSize(wideOrientation) != ((wideOrientation ? targetWidth : targetHeight) + getBasePadding(context))) {
                state.refreshPrefs();
                if (state.shouldShowNotch()) {
                    this.setViewVisibility(View.VISIBLE);
                }
                this.animateAlpha(0.0f, 50L, new ActionConsumer2(this, context, wideOrientation, targetHeight, targetWidth, 0));
            }
        }
        else if (target != 3) {
            this.applyLayoutSize(context, wideOrientation, targetHeight, targetWidth);
        }
        state.postPendingUpdate();
        state.updateNotchPosition();
        // The same camera preference step as in resizeForTarget, applied only to circle targets.
        if (state.featureController.getPrefBoolean("hide_the_small_notch_on_camera", false) && target == 4) {
            state.applyConfiguration(state.service, false);
        }
        if (target == 3) {
            state.hideDummyNotification();
        }
    }
    
    /**
     * Restores the small slot views of the scene manager. A null view makes it a no-op, and
     * nothing runs once the scene manager is disposed. Exceptions are swallowed, so a failure
     * leaves the slots restored so far as they are.
     */
    public void restoreViewStates(final View view) {
        if (view == null) {
            return;
        }
        final SceneManager sceneManager = this.state.featureController.notifOwner;
        SceneManager.verifyMainThread();
        if (!sceneManager.disposed) {
            sceneManager.refreshState();
            try {
                int i = 0;
                // Every slot's view and visibility are read into the array first, so the loop
                // below works from values captured before any slot is changed.
                final AlertConfig[] array = new AlertConfig[26];
                while (i < 26) {
                    final NotchLayoutType slotType = SceneManager.slotTypes[i];
                    array[i] = new AlertConfig(sceneManager.visibilityOwner.smallSlot(slotType).view, sceneManager.visibilityOwner.smallSlot(slotType).visibility, slotType);
                    ++i;
                }
                for (int j = 0; j < 26; ++j) {
                    final AlertConfig alertConfig = array[j];
                    // Disposal during the loop stops it at once; refreshState then runs before
                    // each remaining slot.
                    if (sceneManager.disposed) {
                        break;
                    }
                    sceneManager.refreshState();
                    final ViewVisibilityOwner visibilityOwner = sceneManager.visibilityOwner;
                    final NotchLayoutType weather = NotchLayoutType.WEATHER;
                    if ((View) alertConfig.holder == visibilityOwner.smallSlot(weather).view) {
                        final Context context = sceneManager.context;
                        // With weather on the lock screen disabled, the weather slot is hidden,
                        // recorded as GONE, paged with code 1 when it is a FlexibleRelativeLayout,
                        // and skipped for the rest of the loop.
                        if (!CompatHelper.isWeatherOnLockScreenEnabled(context)) {
                            final View view2 = (View) alertConfig.holder;
                            if (view2 != null) {
                                view2.setVisibility(View.GONE);
                            }
                            sceneManager.visibilityOwner.setSmallVisibility(weather, View.GONE);
                            if ((View) alertConfig.holder instanceof FlexibleRelativeLayout) {
                                sceneManager.panelController.applyPageChange(1, (FlexibleRelativeLayout) (View) alertConfig.holder, null, true);
                            }
                            continue;
                        }
                    }
                    // Slots with a non-zero faceStyle, and slots whose view is already visible,
                    // are left untouched.
                    if (alertConfig.faceStyle != 0) {
                        continue;
                    }
                    final View view3 = (View) alertConfig.holder;
                    if (view3 != null && view3.getVisibility() == View.VISIBLE) {
                        continue;
                    }
                    // A hidden slot view is made opaque and visible; only enabled entries then go
                    // on to pick a page.
                    final View view4 = (View) alertConfig.holder;
                    if (view4 != null) {
                        view4.setAlpha(1.0f);
                        ((View) alertConfig.holder).setVisibility(View.VISIBLE);
                    }
                    if (!alertConfig.enabled) {
                        continue;
                    }
                    // Page 3 goes to the weather slot when weatherStamp is at most 2000 ms old and
                    // weatherFlag is FALSE, to the notification slot under the same rule with
                    // lastTime and lastFlag, or to any slot that is not busy while weather and
                    // notifications are both enabled; all others get page 1. Boolean.FALSE.equals
                    // treats a null flag as not false. Example: a weather stamp 1500 ms old with
                    // the flag FALSE gives page 3.
                    if (Objects.equals((View) alertConfig.holder, sceneManager.visibilityOwner.smallSlot(NotchLayoutType.WEATHER).view) && SystemClock.elapsedRealtime() - SceneManager.weatherStamp <= 2000L && Boolean.FALSE.equals(SceneManager.weatherFlag)) {
                        final View view5 = (View) alertConfig.holder;
                        sceneManager.panelController.applyPageChange(3, (FlexibleRelativeLayout) view5, null, false);
                    }
                    else if (Objects.equals((View) alertConfig.holder, sceneManager.visibilityOwner.smallSlot(NotchLayoutType.NOTIFICATION).view) && SystemClock.elapsedRealtime() - SceneManager.lastTime <= 2000L && Boolean.FALSE.equals(SceneManager.lastFlag)) {
                        final View view5 = (View) alertConfig.holder;
                        sceneManager.panelController.applyPageChange(3, (FlexibleRelativeLayout) view5, null, false);
                    }
                    else if (sceneManager.isWeatherEnabled() && sceneManager.isNotificationEnabled() && !sceneManager.isSlotBusy((View) alertConfig.holder)) {
                        final View view5 = (View) alertConfig.holder;
                        sceneManager.panelController.applyPageChange(3, (FlexibleRelativeLayout) view5, null, false);
                    }
                    else {
                        final View view5 = (View) alertConfig.holder;
                        sceneManager.panelController.applyPageChange(1, (FlexibleRelativeLayout) view5, null, false);
                    }
                }
                return;
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * A null context falls back to the service. When already settled and not forced, pending
     * updates, alpha and slot views are restored. Otherwise, targets other than 2 and 3 go through
     * applyTarget with orientationState 1, and targets 2 and 3 grow through showTargetView without
     * a controller.
     */
    public void applyTargetFast(final int target, Context service, final View view, final boolean force) {
        final NativeWindowOwner state = this.state;
        if (service == null) {
            service = state.service;
        }
        try {
            final NotchViews viewTree = this.viewTree;
            // Settled means both states are 1 and the icon has a measured size. Unless forced by
            // the force flag, nothing is resized.
            final boolean settled = state.notchState == 1 && state.orientationState == 1
                    && (viewTree.realIcon.getWidth() != 0 || viewTree.realIcon.getHeight() != 0);
            if (!force && settled) {
                state.postPendingUpdate();
                state.restoreAlpha();
                this.restoreViewStates(view);
                return;
            }
            if (target != 2 && target != 3) {
                state.setOrientationState(1);
                this.applyTarget(service, target, state.computeTargetWidth(), null, null);
                return;
            }
            // The icon's current width is reused only when notchState is 1, the config gate allows
            // it, layoutMode is 1 and the icon is at least 1 pixel wide. Example: with those
            // conditions met and an icon 180 wide, 180 is passed on; with layoutMode 0, the
            // computed width is used.
            final int width = state.notchState == 1 && state.featureController.configGate.isAllowed() && state.layoutMode == 1 && viewTree.realIcon.getWidth() >= 1
                    ? viewTree.realIcon.getWidth()
                    : state.computeTargetWidth();
            state.setOrientationState(1);
            this.showTargetView(service, target, width, view, null);
            return;
        }
        catch (Exception ex) {}
        // Reached only after an exception, since every path through the try returns; slot views
        // are then restored anyway.
        this.restoreViewStates(view);
    }
    
    /**
     * Only Fixed mode at an ineligible rotation counts as not wide; any other mode, or an eligible
     * rotation, is wide.
     */
    public boolean isWideOrientation() {
        final NativeWindowOwner state = this.state;
        return CompatHelper.isEligibleMode(state.windowManager.getDefaultDisplay().getRotation()) || state.notchMode != VisibilityMode.Fixed;
    }
    
    /**
     * Circle targets go through applyTarget with the owner's computed width, others through
     * animateNotchStart; exceptions are swallowed. A null service falls back to the owner's,
     * although only applyTarget receives it.
     */
    public void refreshTarget(final MyAccesibilityService myAccesibilityService, final int target, final boolean force) {
        checkMainThread();
        ResourceUtils.checkNotNull(target, "target");
        if (this.closed) {
            return;
        }
        MyAccesibilityService service = myAccesibilityService;
        if (service == null) {
            service = this.state.service;
        }
        int expectedState;
        // Circle targets are compared with state -1, others with -2. Unless forced, matching
        // states skip the refresh.
        if (target == 4) {
            expectedState = -1;
        }
        else {
            expectedState = -2;
        }
        try {
            if (!force) {
                final NativeWindowOwner state = this.state;
                if (state.notchState == expectedState && state.orientationState == expectedState) {
                    return;
                }
            }
            // applyTarget sets orientationState from the target itself, while animateNotchStart
            // sets -2, the value checked above for non-circle targets.
            if (target == 4) {
                this.applyTarget(service, target, this.state.computeTargetWidth(), null, null);
            }
            else {
                this.animateNotchStart();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Core dispatcher used by showTarget, requestSize and applyTargetLayout. When closed, it
     * releases the ticket and finishes the controller with "size-owner-closed"; an in-place match
     * finishes it with "special-scene" instead. Otherwise target 1 goes to showTargetView with the
     * controller, and other targets restore slot views and go to applyTarget with the ticket but
     * no controller.
     */
    public void applyTargetInternal(final Context context, final int target, final View view, final boolean force, final PendingLayoutRequest pendingLayoutRequest, final RangeController rangeController) {
        checkMainThread();
        if (this.closed) {
            finishCallback(pendingLayoutRequest);
            if (rangeController != null) {
                rangeController.finish("size-owner-closed");
            }
            return;
        }
        final NativeWindowOwner state = this.state;
        Context service = context;
        if (context == null) {
            service = state.service;
        }
        ResourceUtils.checkNotNull(target, "target");
        // Target 6 while both states are 0, or target 1 while both are 2 with a measured icon and
        // no controller, is already in place. Unless forced, only pending updates and alpha
        // are restored.
        final boolean idleInPlace = state.notchState == 0 && state.orientationState == 0 && target == 6;
        final boolean sizedInPlace = rangeController == null && state.notchState == 2 && state.orientationState == 2 && target == 1 && (this.viewTree.realIcon.getWidth() != 0 || this.viewTree.realIcon.getHeight() != 0);
        if (!force && (idleInPlace || sizedInPlace)) {
            state.postPendingUpdate();
            state.restoreAlpha();
            finishCallback(pendingLayoutRequest);
            if (rangeController != null) {
                rangeController.finish("special-scene");
            }
            this.restoreViewStates(view);
            return;
        }
        // The owner's computed width becomes the targetWidth argument on both paths.
        final int computeTargetWidth = state.computeTargetWidth();
        // Target 1 switches to state 2 and grows through showTargetView; the ticket is released
        // on that path.
        if (target == 1) {
            state.setOrientationState(2);
            this.showTargetView(service, target, computeTargetWidth, view, rangeController);
            // The ticket is released right after showTargetView returns, while its spring may
            // still be running.
            finishCallback(pendingLayoutRequest);
        }
        else {
            this.restoreViewStates(view);
            this.applyTarget(service, target, computeTargetWidth, pendingLayoutRequest, null);
        }
    }
    
    /**
     * Wraps applyTargetInternal for a slot layout, without a ticket or controller.
     */
    public void applyTargetLayout(final Context context, final int target, final FlexibleRelativeLayout flexibleRelativeLayout, final boolean force) {
        this.applyTargetInternal(context, target, flexibleRelativeLayout, force, null, null);
    }
}
