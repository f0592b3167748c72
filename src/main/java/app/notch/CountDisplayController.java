/*
 * Keeps the notification count icons of the collapsed notch island aligned with a computed size
 * and with their window. Static entry points look up the controller registered for a root layout
 * and check that the count page is active and ready. They then either plan a size (planLayout,
 * findMaxCount) or place the icon and right-hand views (applyLayout through placeView), using
 * matrices from each view up to window coordinates built by matrixBetween and computeMatrix. The
 * constructor registers the controller in a static identity map keyed by its root layout; close
 * removes it, and reset restores the saved params, translations and count. The last solved
 * translations are reused until the count, pause state or width mode force a fresh solve.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

public final class CountDisplayController implements AutoCloseable {
    public final CookOrientationRootLayout rootLayout;
    public final ImageView backgroundView;
    public final FlexibleRelativeLayout paddedView;
    public final CookOrientationRootLayout overlayRoot;
    public final AccessibilityService service;
    public final DynamicNotchScroller scroller;
    public final NotchSettings settings;
    public final NotchInfo scaleConfig;
    public final IntPredicate countPredicate;
    public final IntConsumer countConsumer;
    public final View smallNotifLayout;
    public final View notifIconLayout;
    public final View leftIconParent;
    public final View appIconCard;
    public final View rightSmallIconParent;
    public final View rightIconCard;
    public final TextView countText;
    public final RelativeLayout.LayoutParams iconLayoutParams;
    public final RelativeLayout.LayoutParams rightLayoutParams;
    public final float savedIconTransX;
    public final float savedIconTransY;
    public final float savedRightTransX;
    public final float savedRightTransY;

    /**
     * True until applyLayout completes a fresh solve; reset sets it back so the next layout
     * recomputes rather than reusing the last translations.
     */
    public boolean fresh = true;
    /**
     * Set once saveWindowOffset captures savedWindowX and cleared by reset, so only one snapshot
     * is taken per applied layout.
     */
    public boolean hasSnapshot;
    /**
     * Settings X/Y coordinates when the snapshot was taken; resolveOverrideWidth ignores
     * savedWindowX as soon as either one differs.
     */
    public int lastDisplayWidth;
    public int lastDisplayHeight;
    public boolean paused;
    /**
     * Height (spec.end) of the last fresh solve; a different height forces the next layout to
     * solve fresh again.
     */
    public int lastCount;
    public int savedWindowX;

    /**
     * Read from the secondary preferences; when set and not paused, measureCountFor asks settings
     * for the width instead of using the caller's.
     */
    public boolean explicitWidth;

    public boolean applied;
    public boolean closed;
    public String stateKey;
    public TransformState viewTransform;
    public NotificationBasis basis;

    /**
     * Targets from the last fresh solve, reused when a layout is not fresh. lastRightTransY holds
     * the right view's x target and lastRightTransX its y target.
     */
    public float lastIconTransX;
    public float lastRightTransX;
    public float lastIconTransY;
    public float lastRightTransY;

    public int lastShownCount;

    /**
     * Last reason dispatched by this controller; a repeat of the same reason is dropped.
     */
    public String lastReason;
    /**
     * Re-entrancy guard: a listener that triggers notifyListeners while it runs is ignored.
     */
    public boolean dispatching;
    public String label;
    public String pendingTag;
    public final FlagSet flagSet = new FlagSet();

    /**
     * 111, or 160 on a folded wide display (111 × 1.45 = 160.95, truncated by scaledCount).
     */
    public final int maxCountWidth;

    /**
     * Keys are compared by identity, so each root layout instance maps to at most one controller;
     * the constructor throws rather than replace an entry.
     */
    public static final IdentityHashMap geometryWriters = new IdentityHashMap<>();
    /**
     * Weak references to Runnables, shared by every controller; cleared references are pruned
     * during dispatch.
     */
    public static final ArrayList listeners = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last move hint; 0 means no hint has been shown yet.
     */
    public static long lastToastTime;

    public CountDisplayController(AccessibilityService service, NotchViews views, NotchSettings settings, NotchInfo scaleConfig, IntPredicate countPredicate, IntConsumer countConsumer) {
        checkMainThread();
        this.service = service;
        this.settings = settings;
        this.scaleConfig = scaleConfig;
        this.countPredicate = countPredicate;
        this.countConsumer = countConsumer;
        // The count views sit in the scroller's window (mode 2), the one NotchOrientation asks for its writer.
        this.rootLayout = views.realSmallLayout;
        this.backgroundView = views.realIcon;
        this.paddedView = views.realCollapsedLayout;
        this.overlayRoot = views.bigLayout;
        this.scroller = views.smallScroller;
        // Each lookup throws if the id is absent under rootLayout, so construction fails instead
        // of leaving a null view for later code.
        this.smallNotifLayout = this.findNotifView(R.id.relSmallNotifLayout);
        this.notifIconLayout = this.findNotifView(R.id.relNotifIconLayout);
        this.leftIconParent = this.findNotifView(R.id.cardLeftSmallIconParentNotif);
        this.appIconCard = this.findNotifView(R.id.cardNotifAppIcon);
        this.rightSmallIconParent = this.findNotifView(R.id.relRightSmallIconParentNotif);
        this.rightIconCard = this.findNotifView(R.id.cardRightSmallIconParentNotif);
        this.countText = (TextView) this.findNotifView(R.id.txtNumberNotifCollaps);
        // Copies rather than the live objects: placeView edits the views' own params in place, and
        // reset needs the untouched originals.
        this.iconLayoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) this.notifIconLayout.getLayoutParams());
        this.rightLayoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) this.rightSmallIconParent.getLayoutParams());
        // Original translations, restored by reset because placeView overwrites them with
        // sub-pixel remainders.
        this.savedIconTransX = this.notifIconLayout.getTranslationX();
        this.savedIconTransY = this.notifIconLayout.getTranslationY();
        this.savedRightTransX = this.rightSmallIconParent.getTranslationX();
        this.savedRightTransY = this.rightSmallIconParent.getTranslationY();
        int i = this.scaledCount(111);
        this.maxCountWidth = i;
        this.explicitWidth = ((SharedPreferences) settings.secondary).getBoolean("cook_count_display_width_explicit", false);
        this.lastDisplayWidth = settings.getXCoordinate();
        this.lastDisplayHeight = settings.getYCoordinate();
        // The check runs before put, so a second controller for the same root fails without
        // displacing the registered one.
        if (geometryWriters.containsKey(this.rootLayout)) {
            throw new IllegalStateException("Duplicate count geometry writer");
        }
        geometryWriters.put(this.rootLayout, this);
    }

    public final View findNotifView(int id) {
        View view = this.rootLayout.findViewById(id);
        if (view != null) {
            return view;
        }
        throw new IllegalStateException("Missing notification count endpoint");
    }

    public final int scaledCount(int count) {
        NotchInfo notchInfo = this.scaleConfig;
        // Scales by 1.45 only when the device is both folded and wide, then truncates toward zero;
        // for example 40 becomes 58.
        return (int) (((float) count) * ((notchInfo.isFolded && notchInfo.isWide) ? 1.45f : 1.0f));
    }

    /**
     * Returns the snapshot window offset only while the controller is active, holds a snapshot, is
     * not paused, the layout is not in fixed mode and the settings coordinates still match those
     * recorded with the snapshot. In every other case it returns fallbackWidth.
     */
    public static int resolveOverrideWidth(CookOrientationRootLayout rootLayout, int fallbackWidth) {
        CountDisplayController geometryController = (CountDisplayController) geometryWriters.get(rootLayout);
        if (geometryController != null && geometryController.isActive() && geometryController.hasSnapshot && !geometryController.paused && geometryController.settings.getXCoordinate() == geometryController.lastDisplayWidth && geometryController.settings.getYCoordinate() == geometryController.lastDisplayHeight && !NotchOrientation.isFixedModeLayout(rootLayout)) {
            return geometryController.savedWindowX;
        }
        return fallbackWidth;
    }

    public static CountDisplayController findActiveController() {
        // Finds the controller through the scroller's root view, which is the key the constructor
        // registered, and hides it unless it is active.
        View scrollerView = AppHolder.getScroller();
        CountDisplayController geometryController = null;
        if (scrollerView != null) {
            geometryController = (CountDisplayController) geometryWriters.get(scrollerView.getRootView());
        }
        return geometryController != null && geometryController.isActive() ? geometryController : null;
    }

    public static void showMoveHint(Context context) {
        checkMainThread();
        long now = SystemClock.elapsedRealtime();
        // Throttles to one toast per 2500 ms; the zero check lets the very first call through.
        if (lastToastTime != 0 && now - lastToastTime < 2500) {
            return;
        }
        lastToastTime = now;
        Toast.makeText(context, "先把小岛移离屏幕边缘", Toast.LENGTH_SHORT).show();
    }

    public static ScrollAnchor layoutFor(int width, int height) {
        checkMainThread();
        CountDisplayController controller = findActiveController();
        if (controller == null) {
            return null;
        }
        // A stale layout asks for a new layout pass and reports -1 with the false flag, so the
        // caller knows no bound was computed.
        if (!controller.isLayoutValid()) {
            controller.rootLayout.requestLayout();
            return new ScrollAnchor(-1, false);
        }
        // A valid layout can still yield -1 from findMaxCount, for instance when height is below
        // width, and that is returned with the true flag.
        int maxCount = controller.findMaxCount(width, height);
        return new ScrollAnchor(maxCount, true);
    }

    public static LayoutSpec measureCountFor(View view, int width, int height) {
        checkMainThread();
        CountDisplayController controller = (CountDisplayController) geometryWriters.get(view);
        // Null tells the caller to fall back to its own measurement; the controller must be
        // registered for this exact view, ready and holding a current layout.
        if (controller == null || !controller.isReadyToShow() || !controller.isLayoutValid()) {
            return null;
        }
        int desiredWidth = controller.explicitWidth && !controller.paused
                ? controller.settings.getNotchWidth(controller.scaleConfig.width)
                : width;
        return controller.planLayout(desiredWidth, height);
    }

    /**
     * Composes each view's own transform with its offset in the parent (left/top minus the
     * parent's scroll) while walking up to fromRoot. postConcat applies the child's transform
     * before its parent's, so the result maps from-local points into fromRoot coordinates. It is
     * null when fromRoot is null or the chain ends before reaching it, and identity when from is
     * fromRoot.
     */
    public static Matrix matrixBetween(View from, View fromRoot) {
        if (fromRoot == null) {
            return null;
        }
        Matrix totalMatrix = new Matrix();
        View current = from;
        while (current != fromRoot) {
            if (!(current.getParent() instanceof View)) {
                return null;
            }
            View parent = (View) current.getParent();
            Matrix childMatrix = new Matrix(current.getMatrix());
            childMatrix.postTranslate(current.getLeft() - parent.getScrollX(), current.getTop() - parent.getScrollY());
            totalMatrix.postConcat(childMatrix);
            current = parent;
        }
        return totalMatrix;
    }

    // Pins the view to the parent's top-left and places it at the point through margins plus a sub-pixel translation.
    public static boolean placeView(View view, Matrix matrix, float desiredX, float desiredY, float pivotX, float pivotY) {
        Matrix inverseMatrix = new Matrix();
        // A singular matrix, for example from a zero scale, cannot map the target back, so nothing
        // is moved.
        if (!matrix.invert(inverseMatrix)) {
            return false;
        }
        float[] mapped = {desiredX, desiredY};
        inverseMatrix.mapPoints(mapped);
        View parent = (View) view.getParent();
        // Subtracting the pivot turns the target point into the view's top-left in the parent's
        // content coordinates.
        float centerX = (mapped[0] + parent.getScrollX()) - pivotX;
        float centerY = (mapped[1] + parent.getScrollY()) - pivotY;
        // Whole pixels go into margins and the rest into translation; for example 12.6 rounds to
        // 13 with a translation of -0.4.
        int intX = Math.round(centerX);
        int intY = Math.round(centerY);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int oldLeft = params.leftMargin;
        int oldMarginStart = params.getMarginStart();
        int oldMarginEnd = params.getMarginEnd();
        StringBuilder diff = new StringBuilder();
        // RelativeLayout rules 20 and 21 are ALIGN_PARENT_START/END; 11–15 are ALIGN_PARENT_RIGHT,
        // ALIGN_PARENT_BOTTOM and the three centring rules. Any of these would override the margin
        // placement.
        params.removeRule(20);
        params.removeRule(21);
        boolean changed = false;
        int[] rulesToRemove = {20, 21, 11, 12, 13, 14, 15};
        for (int i = 0; i < 7; i++) {
            int rule = rulesToRemove[i];
            if (params.getRule(rule) != 0) {
                diff.append("rm").append(rule).append("=").append(params.getRule(rule)).append(";");
                params.removeRule(rule);
                changed = true;
            }
        }
        // Rules 9 and 10 are ALIGN_PARENT_LEFT and TOP; getRule returns -1 for a set verb rule, so
        // the rule is added only when missing.
        if (params.getRule(9) != -1) {
            diff.append("L;");
            params.addRule(9);
            changed = true;
        }
        if (params.getRule(10) != -1) {
            diff.append("T;");
            params.addRule(10);
            changed = true;
        }
        // Start and end margins are written for the parent's direction, and leftMargin always gets
        // intX.
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int newStart = rtl ? 0 : intX;
        int newEnd = rtl ? intX : 0;
        if (params.getMarginStart() != newStart || params.getMarginEnd() != newEnd || params.topMargin != intY || params.bottomMargin != 0) {
            params.setMarginStart(newStart);
            params.setMarginEnd(newEnd);
            params.leftMargin = intX;
            params.rightMargin = 0;
            params.topMargin = intY;
            params.bottomMargin = 0;
            changed = true;
        }
        // setLayoutParams triggers a new layout, so it is called only when a rule or margin
        // actually changed.
        if (changed) {
            view.setLayoutParams(params);
        }
        float fracX = centerX - intX;
        if (view.getTranslationX() != fracX) {
            view.setTranslationX(fracX);
            changed = true;
        }
        float fracY = centerY - intY;
        if (view.getTranslationY() != fracY) {
            view.setTranslationY(fracY);
            // Returns at once because any translation change already makes the result true.
            return true;
        }
        return changed;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Count display geometry requires Main");
        }
    }

    public final boolean isLayoutValid() {
        // The layout is current only if the transform and basis exist and the icon visibility,
        // text length, typeface and font scale still match the stored key.
        return isActive() && this.viewTransform != null && this.basis != null && stateSignature().equals(this.stateKey);
    }

    public final void saveWindowOffset() {
        // Captures the offset at most once per snapshot and never while paused or in fixed mode,
        // where the window params do not describe the island position.
        if (this.hasSnapshot || this.paused || NotchOrientation.isFixedModeLayout(this.rootLayout)) {
            return;
        }
        CookOrientationRootLayout layout = this.rootLayout;
        if (layout.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) layout.getLayoutParams();
            // Removes the offset LockScreenDotAnimator applies to this layout, so the stored value
            // is the window x without it.
            this.savedWindowX = windowParams.x - LockScreenDotAnimator.getOffsetX(layout);
            this.lastDisplayWidth = this.settings.getXCoordinate();
            this.lastDisplayHeight = this.settings.getYCoordinate();
            this.hasSnapshot = true;
        }
    }

    @Override
    public final void close() {
        checkMainThread();
        // Idempotent: later calls return before touching the registry, the views or the listeners.
        if (this.closed) {
            return;
        }
        this.closed = true;
        CookOrientationRootLayout layout = this.rootLayout;
        // Removes the entry only if it still points to this controller, so another entry for the
        // same root is left in place.
        if (geometryWriters.get(layout) == this) {
            geometryWriters.remove(layout);
        }
        if (this.applied) {
            reset();
        }
        notifyListeners("closed");
    }


    public final LayoutSpec applyLayout(LayoutSpec spec) {
        // A fresh solve (mode 1) is needed whenever there is no prior solve, the controller is
        // paused, the height changed or the width is not explicit. Otherwise the last x targets
        // are passed to resolveMeasure so the icons keep their positions.
        int mode = (this.fresh || this.paused || spec.end != this.lastCount || !this.explicitWidth) ? 1 : 2;
        boolean fresh = mode == 1;
        SizeSpec result = fresh ? CookLauncherUtils.resolveSpecLimit(this.basis, this.viewTransform.metrics, spec.end, spec.start) : CookLauncherUtils.resolveMeasure(this.basis, this.viewTransform.metrics, spec.end, this.lastIconTransX, this.lastRightTransY, spec.start);
        if (!result.valid) {
            return null;
        }
        // The predicate's answer is folded into the returned changed flag, so a count it flags
        // reports a change even if no view moved.
        boolean hidesCount = this.countPredicate.test(spec.end);
        this.lastShownCount = spec.end;
        this.applied = true;
        // result.scale acts as the centre and result.size as the width: the icon sits at the left
        // edge (scale - size/2) moved inward by leftExtent times the offset fraction, and the
        // right view mirrors it from the right edge.
        float iconTransX = fresh
                ? this.basis.leftExtent * this.basis.toFraction(result.offset) + (result.scale - result.size * 0.5f)
                : this.lastIconTransX;
        float rightTransY = fresh
                ? result.scale + result.size * 0.5f - this.basis.rightExtent * this.basis.toFraction(result.offset)
                : this.lastRightTransY;
        // Both y targets are the vertical middle of a band spec.end tall starting at bounds.top.
        float iconTransY = fresh
                ? this.viewTransform.bounds.top + spec.end * 0.5f
                : this.lastIconTransY;
        float rightTransX = fresh
                ? this.viewTransform.bounds.top + spec.end * 0.5f
                : this.lastRightTransX;
        // Shifts the content so a width of spec.start is centred on result.scale relative to the
        // transform's left bound.
        float contentTx = result.scale - spec.start * 0.5f - this.viewTransform.bounds.left;
        Matrix placementMatrix = new Matrix(this.viewTransform.matrix);
        placementMatrix.postTranslate(contentTx, 0);
        // Pivots scale with the height ratio, and Math.max avoids division by zero; for example a
        // height of 40 over a base of 34 gives about 1.18.
        float pivotScale = (float) spec.end / Math.max(1, this.viewTransform.baseHeight);
        boolean changedIcon = placeView(this.notifIconLayout, placementMatrix, iconTransX, iconTransY, this.viewTransform.iconPivotX * pivotScale, this.viewTransform.iconPivotY * pivotScale);
        // The right view receives rightTransY as its x target and rightTransX as its y target.
        boolean changedRight = placeView(this.rightSmallIconParent, placementMatrix, rightTransY, rightTransX, this.viewTransform.rightPivotX * pivotScale, this.viewTransform.rightPivotY * pivotScale);
        // Only a fresh solve records targets and clears fresh; reuse mode leaves them as they
        // were.
        if (fresh) {
            this.lastIconTransX = iconTransX;
            this.lastRightTransY = rightTransY;
            this.lastIconTransY = iconTransY;
            this.lastRightTransX = rightTransX;
            this.fresh = false;
            this.lastCount = spec.end;
        }
        return new LayoutSpec(spec.start, spec.end, changedIcon || changedRight || hidesCount);
    }

    public final boolean isAttachedAndShowing() {
        if (this.closed) {
            return false;
        }
        // The same service must own both AppHolder and the root layout, and the root must be
        // attached to a window.
        if (AppHolder.getService() != this.service || this.rootLayout.accessibilityService != this.service || !this.rootLayout.isAttachedToWindow()) {
            return false;
        }
        // The scroller must be on the small notification page in notification mode, with that
        // page, the right icon parent and the count text all visible.
        if (this.scroller.getCurrentPageView() != this.smallNotifLayout || this.scroller.getCurrentDynamicFunction() != IslandType.Notification || this.smallNotifLayout.getVisibility() != View.VISIBLE || this.rightSmallIconParent.getVisibility() != View.VISIBLE || this.countText.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    public final boolean isActive() {
        if (!isAttachedAndShowing()) {
            return false;
        }
        NativeWindowOwner nativeWindow = AppHolder.requireOrientationOwner();
        // The notch owner must also be ready and allow the mode, with no privacy indicator and no
        // island overlay attached or active.
        return nativeWindow.isNotchReady() && nativeWindow.isModeAllowed(false) && !nativeWindow.hasPrivacyIndicator() && !IslandOverlayController.overlayAttached && !IslandOverlayController.isOverlayActive();
    }

    public final String stateSignature() {
        // Joined with colons; for example a visible icon card (0) and the text "12" start the key
        // with "0:2:".
        int mode = this.appIconCard.getVisibility();
        CharSequence text = this.countText.getText();
        return mode + ":" + text.length() + ":" + this.countText.getTypeface() + ":" + this.service.getResources().getConfiguration().fontScale;
    }

    public final int findMaxCount(int currentCount, int maxCount) {
        // -1 when the layout is stale, currentCount is not positive or the range is empty.
        if (!isLayoutValid() || currentCount <= 0 || maxCount < currentCount) {
            return -1;
        }
        // If even the lower bound does not fit at width 1, no value in the range can be found.
        SizeSpec minSpec = CookLauncherUtils.resolveSpecLimit(this.basis, this.viewTransform.metrics, scaledCount(currentCount), 1);
        if (!minSpec.valid) {
            return -1;
        }
        // Binary search for the largest value whose scaled size still fits
        int left = currentCount;
        int right = maxCount;
        while (left < right) {
            // Rounds the midpoint up so the loop ends: with left 10 and right 11, mid is 11,
            // whereas a rounded-down 10 would set left to 10 and loop forever. The search assumes
            // validity only turns false as the value grows.
            int mid = (right - left + 1) / 2 + left;
            SizeSpec midSpec = CookLauncherUtils.resolveSpecLimit(this.basis, this.viewTransform.metrics, scaledCount(mid), 1);
            if (midSpec.valid) {
                left = mid;
            } else {
                right = mid - 1;
            }
        }
        return left;
    }

    public final LayoutSpec planLayout(int width, int height) {
        if (!isLayoutValid()) {
            return null;
        }
        // Bounds for the search come from the first and third values computed from the configured
        // height.
        IntTriple baseSpec = CompatHelper.computeSizesForWidth(this.scaleConfig.height);
        int constraintMin = baseSpec.first;
        int constraintMax = baseSpec.third;
        int maxFit = findMaxCount(constraintMin, constraintMax);
        int scaledMax = maxFit < 0 ? -1 : scaledCount(maxFit);
        // Null when nothing fits or the requested height exceeds the scaled largest fitting value;
        // for example a fit of 40 on a folded wide display allows heights up to 58.
        if (scaledMax <= 0 || height > scaledMax) {
            return null;
        }
        // Chooses between a fresh solve and reuse of the last x targets with the same rule as
        // applyLayout, so planning and applying agree.
        SizeSpec result = (this.fresh || this.paused || height != this.lastCount || !this.explicitWidth)
                ? CookLauncherUtils.resolveSpecLimit(this.basis, this.viewTransform.metrics, height, width)
                : CookLauncherUtils.resolveMeasure(this.basis, this.viewTransform.metrics, height, this.lastIconTransX, this.lastRightTransY, width);
        // The solved width becomes start and the height becomes end, matching how applyLayout
        // reads a LayoutSpec.
        return result.valid ? new LayoutSpec(result.size, height, false) : null;
    }

    public final void reset() {
        // A new copy each time keeps the saved originals unchanged when placeView later edits the
        // view's params.
        RelativeLayout.LayoutParams newIconParams = new RelativeLayout.LayoutParams(this.iconLayoutParams);
        this.notifIconLayout.setLayoutParams(newIconParams);
        RelativeLayout.LayoutParams newRightParams = new RelativeLayout.LayoutParams(this.rightLayoutParams);
        this.rightSmallIconParent.setLayoutParams(newRightParams);
        this.notifIconLayout.setTranslationX(this.savedIconTransX);
        this.notifIconLayout.setTranslationY(this.savedIconTransY);
        this.rightSmallIconParent.setTranslationX(this.savedRightTransX);
        this.rightSmallIconParent.setTranslationY(this.savedRightTransY);
        // Reports the default count size, the scaled notch height, to the consumer.
        int baseCount = scaledCount(getNotchHeight());
        this.countConsumer.accept(baseCount);
        this.applied = false;
        // Clearing basis and transform makes isLayoutValid false until they are set again, and
        // fresh plus lastCount 0 force the next layout to solve fresh.
        this.basis = null;
        this.viewTransform = null;
        this.hasSnapshot = false;
        this.fresh = true;
        this.lastCount = 0;
    }

    public final boolean isReadyToShow() {
        if (!isActive() || NotchOrientation.isBusy()) {
            return false;
        }
        TransitionState transitionState = NotchOrientation.transitionState;
        // The transition must be in state 1 and not yet done, and the notch width preference must
        // be positive.
        if (transitionState.state != 1 || transitionState.isDone()) {
            return false;
        }
        if (AppHolder.requireOrientationOwner().getNotchWidthPref() <= 0) {
            return false;
        }
        // Any scroll, size change or touch on the scroller, or an animation on the background or
        // padded view, defers the layout.
        if (this.scroller.isScrollAnimating || this.scroller.sizeChangePending || this.scroller.sizeChanging || this.scroller.isTouching) {
            return false;
        }
        if (SizeAnimator.findFor(this.backgroundView) != null
                || SizeAnimator.isAnimating()
                || ViewHelperCache.isActive(this.backgroundView)
                || ViewHelperCache.isActive(this.paddedView)) {
            return false;
        }
        if (NotchViewRegistry.isAttached(this.scroller) && !NotchViewRegistry.isFullyShown(this.scroller)) {
            return false;
        }
        // An overlay that is hidden, not a window, or nearly transparent (alpha 0.01 or less)
        // cannot cover the small island.
        if (!this.overlayRoot.isShown() || !(this.overlayRoot.getLayoutParams() instanceof WindowManager.LayoutParams) || !(((WindowManager.LayoutParams) this.overlayRoot.getLayoutParams()).alpha > 0.01f)) {
            return true;
        }
        // A visible child in the expanded container means the big island is showing
        View overlay = this.overlayRoot.findViewById(R.id.containerBig);
        if (!(overlay instanceof ViewGroup)) {
            return true;
        }
        ViewGroup group = (ViewGroup) overlay;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only a child that is visible, not transparent and has a non-zero size counts as the
            // expanded island showing.
            if (child.getVisibility() == View.VISIBLE && child.getAlpha() > 0.01f && child.getWidth() > 0 && child.getHeight() > 0) {
                return false;
            }
        }
        return true;
    }

    public final boolean resizeViews(int contentWidth, int contentHeight) {
        ViewGroup.LayoutParams bgParams = this.backgroundView.getLayoutParams();
        boolean changed = false;
        // Each setLayoutParams call triggers a layout, so each view is updated only when its size
        // actually differs.
        if (bgParams.width != contentWidth || bgParams.height != contentHeight) {
            bgParams.width = contentWidth;
            bgParams.height = contentHeight;
            this.backgroundView.setLayoutParams(bgParams);
            changed = true;
        }
        int padPx = this.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
        // The padded view is larger by one padding on each axis; for example 200×40 with an 8 px
        // dimension becomes 208×48.
        int paddedWidth = contentWidth + padPx;
        int paddedHeight = contentHeight + padPx;
        ViewGroup.LayoutParams paddedParams = this.paddedView.getLayoutParams();
        if (paddedParams.width != paddedWidth || paddedParams.height != paddedHeight) {
            paddedParams.width = paddedWidth;
            paddedParams.height = paddedHeight;
            this.paddedView.setLayoutParams(paddedParams);
            changed = true;
        }
        return changed;
    }

    public final void notifyListeners(String reason) {
        if (reason.equals(this.lastReason) || this.dispatching) {
            return;
        }
        // Recorded before dispatch, so the same reason is not sent again even if a listener
        // throws.
        this.lastReason = reason;
        this.dispatching = true;
        ArrayList copy = listeners;
        try {
            // Iterates over a copy so that listeners may be removed from the shared list during
            // the loop; the finally block clears the guard even when a listener throws.
            ArrayList<WeakReference<Runnable>> iterationCopy = new ArrayList<>(copy);
            for (WeakReference<Runnable> ref : iterationCopy) {
                Runnable runnable = ref.get();
                if (runnable == null) {
                    copy.remove(ref);
                } else {
                    runnable.run();
                }
            }
        } finally {
            this.dispatching = false;
        }
    }

    public final int getNotchHeight() {
        // Defaults to 34 dp rounded to pixels; for example a density of 2.75 gives 93.5, which
        // rounds to 94.
        return ((SharedPreferences) this.settings.primary).getInt("notchHeight", Math.round(34.0f * this.service.getResources().getDisplayMetrics().density));
    }

    public final RectF getBoundsOnScreen(View child) {
        // Null for an unmeasured child or when no matrix reaches the window.
        if (child.getWidth() <= 0 || child.getHeight() <= 0) {
            return null;
        }
        Matrix windowMatrix = computeMatrix(child);
        if (windowMatrix == null) {
            return null;
        }
        RectF rect = new RectF(0.0f, 0.0f, child.getWidth(), child.getHeight());
        // mapRect stores the axis-aligned bounding box of the transformed rectangle, so a rotated
        // child gives its enclosing box.
        windowMatrix.mapRect(rect);
        // Non-finite edges, such as those from a degenerate matrix, are reported as null rather
        // than as a box.
        return (Float.isFinite(rect.left) && Float.isFinite(rect.top) && Float.isFinite(rect.right) && Float.isFinite(rect.bottom)) ? rect : null;
    }

    public final Matrix computeMatrix(View child) {
        // In fixed mode the matrix is taken relative to the rotation container, which is
        // positioned from the portrait metrics rather than from window params.
        boolean inRotationContainer = NotchOrientation.isFixedModeLayout(this.rootLayout);
        View refView = inRotationContainer ? this.rootLayout.rotationContainer : this.rootLayout;
        Matrix relative = matrixBetween(child, refView);
        if (relative == null) {
            return null;
        }
        float windowX;
        float windowY;
        if (inRotationContainer) {
            // In fixed mode the container is centred horizontally in the portrait width, then
            // shifted by the insets and offsetX.
            windowX = (NotchOrientation.portraitWidth - this.rootLayout.containerWidth) * 0.5f
                    + NotchOrientation.insetX + this.rootLayout.offsetX;
            windowY = NotchOrientation.insetY;
        } else {
            ThemeSnapshot theme = NotchOrientation.currentConfigOrDefault();
            // Without a theme snapshot or window params the window origin cannot be found, so no
            // matrix is returned.
            if (theme == null || !(this.rootLayout.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                return null;
            }
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) this.rootLayout.getLayoutParams();
            int gravity = Gravity.getAbsoluteGravity(wlp.gravity, this.rootLayout.getLayoutDirection());
            // The masks 7 and 112 are Gravity's horizontal and vertical masks; 1 and 5 are
            // CENTER_HORIZONTAL and RIGHT, and 16 and 80 are CENTER_VERTICAL and BOTTOM.
            int hGravity = gravity & 7;
            int vGravity = gravity & 112;
            ThemeConfig config = theme.config;
            if (hGravity == 1) {
                // Centred gravity treats x as an offset from the centred position; for example a
                // width of 1080, a root width of 300 and x 20 give 410.
                windowX = (config.width - this.rootLayout.getWidth()) / 2 + wlp.x;
            } else if (hGravity == 5) {
                // RIGHT gravity measures x from the right edge, so it is subtracted; BOTTOM treats
                // y the same way below.
                windowX = config.width - this.rootLayout.getWidth() - wlp.x;
            } else {
                windowX = wlp.x;
            }
            if (vGravity == 16) {
                windowY = (config.height - this.rootLayout.getHeight()) / 2 + wlp.y;
            } else if (vGravity == 80) {
                windowY = config.height - this.rootLayout.getHeight() - wlp.y;
            } else {
                windowY = wlp.y;
            }
        }
        // Adds the window origin after the view-to-root transform, so the matrix maps child-local
        // points to window coordinates.
        relative.postTranslate(windowX, windowY);
        return relative;
    }
}
