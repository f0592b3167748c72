/*
 * Pages the visible FlexibleRelativeLayout children of a RelativeLayout along one axis, either as
 * a strip with page i at offset i * pageSize or, in circular mode, as three wrapping slots with
 * the scroll resting on the middle one. Touches are sorted into drag, cross-axis move or tap;
 * drags scroll directly, and releases or page requests start an OverScroller run that
 * computeScroll advances and onScrollFinished commits to currentIndex. visiblePages,
 * viewsByPosition and indexByPosition are rebuilt together when children change. applyPageChange
 * chooses the page to show as pages appear or vanish, using priority scores and a remembered
 * resident page.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.UserManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import app.notch.ActionSupplier;
import notch.ChildVisibilityChangedListener;
import app.notch.DeferredValue;
import app.notch.DeferredViewTask;
import app.notch.IslandTouchController;
import app.notch.IslandType;
import app.notch.MainThreadResultRunnable;
import app.notch.MatchPredicate;
import app.notch.NotchConstants;
import app.notch.NotchFocusController;
import app.notch.NotchOrientation;
import app.notch.NotchPageManager;
import app.notch.NotchState2;
import app.notch.CookUtils;
import app.notch.NotchUtils;
import app.notch.NotifController;
import app.notch.PageChangeListener;
import notch.PageSelectionListener;
import app.notch.ResidentInputHandler;
import app.notch.ResourceUtils;
import app.notch.RunnableWrapper;
import app.notch.ScrollToTask;
import app.notch.ScrollerRunnable;
import app.notch.SessionState;

/**
 * When interactionHost is non-null, hook objects such as ScrollerRunnable and ActionSupplier, each
 * built with a numeric tag, are run through runGuarded or invokeGuarded at fixed points; with no
 * host these points are skipped and only local state decides. All state is plain fields with no
 * locking, so every call must come from the UI thread like any View method.
 */
public final class DynamicNotchScroller extends RelativeLayout {
    public static final int DEFAULT_MODE;
    /**
     * Obtained lazily on the first handled down or touch event and recycled by
     * releaseVelocityTracker at the end of each gesture, so it is null between gestures and must
     * not be used after release.
     */
    public VelocityTracker velocityTracker;
    /**
     * While true, moves and the final up are forwarded to touchController instead of scrolling; it
     * is cleared on each handled down, on cancel and on the long-press up.
     */
    public boolean longPressTriggered;
    /**
     * Length of one page along the scroll axis, the width when scrollOrientation is 0 and the
     * height otherwise, taken from the last onLayout. It stays 0 until the first layout, and the
     * scroll, settle and transform paths treat 0 as nothing to scroll.
     */
    public int pageSize;
    /**
     * A private copy made with MotionEvent.obtain on each handled down; this view owns it and
     * recycles it before replacing or clearing it. A tap replays it to touchController, while a
     * drag or long-press release drops it.
     */
    public MotionEvent downEvent;
    /**
     * Dead zone in pixels, 8 % of pageSize divided by touchScale and at least 8; settleGesture
     * uses the smaller of this and max(round(8 / touchScale), 4).
     */
    public int snapThreshold;
    /**
     * Largest allowed scroll offset: 0 with at most one page, 2 * pageSize in circular mode, and
     * (count - 1) * pageSize otherwise, e.g. 4 pages 400 px wide give 1200. Drags and
     * computeScroll clamp to [0, maxScroll].
     */
    public int maxScroll;
    /**
     * Set by onSizeChanged when a real resize starts; while it is true onMeasure and onLayout
     * handle only the displayed page, and neither touch handler pages.
     */
    public boolean sizeChanging;
    /**
     * Raised together with sizeChanging; either flag being set makes both touch handlers skip
     * paging for the gesture.
     */
    public boolean sizeChangePending;
    /**
     * Set by onMeasure and onLayout when they run while sizeChanging is true; onDetachedFromWindow
     * clears it.
     */
    public boolean laidOutDuringSizeChange;
    /**
     * Continuation handed to applyLayoutChange and held while a scroll to pendingTargetPosition
     * runs; runPendingCallback runs it at most once and clears it.
     */
    public Runnable pendingCallback;
    /**
     * Single listener; setting another replaces it. It hears the new view and index after each
     * committed page change and after each refreshVisiblePages that leaves a page, even when the
     * index did not change.
     */
    public PageChangeListener pageChangeListener;
    /**
     * Index into visiblePages of the page regarded as current. In circular mode the same page sits
     * in the middle slot, and updateCircularSlots clamps the index into range.
     */
    public int currentIndex;
    /**
     * Set in onFinishInflate; before that onViewAdded ignores children, since onFinishInflate
     * registers all inflated children in one pass.
     */
    public boolean inflated;
    public View longPressTarget;
    /**
     * True from the start of a settle or page scroll until finishScroll; while set, a touch down
     * treats the scroll as interrupted and the intercept path does not start a drag.
     */
    public boolean isScrollAnimating;
    /**
     * Receives long-press, cross-axis and tap events with longPressTarget as the view; when null
     * those events are dropped.
     */
    public IslandTouchController touchController;
    /**
     * When set, enables every guarded hook call in this class and the NotchState2 bookkeeping in
     * applyPageChange.
     */
    public NotifController interactionHost;
    public SharedPreferences preferences;
    /**
     * Direction of the current stepping run: 0 none, 1 previous, 2 next; only steps in the same
     * direction are queued onto it.
     */
    public int stepDirection;
    /**
     * Lazily computed answer to the multiple-notch check in applyLayoutChange; null means not yet
     * read, and it is not read again until set back to null through setMultipleNotchCache.
     */
    public Boolean multipleNotchCache;
    /**
     * Steps still to take in the current run, starting at 1 and capped at 3; onScrollFinished
     * decrements it and continues while it stays above 0.
     */
    public int remainingSteps;
    /**
     * Direction locked during a drag once it passes the minimum distance, 1 previous or 2 next,
     * and in linear mode only if that direction can move; a cancel steps that way.
     */
    public int dragDirection;
    /**
     * Signed sum of the drag deltas since down; positive means the finger moved toward lower
     * coordinates, which is toward the next page.
     */
    public float dragDistance;
    /**
     * Largest priorityScore among visiblePages, 0 when none scores.
     */
    public int highestVisiblePriority;
    public float downX;
    public float downY;
    /**
     * One-shot flag: the next captureResidentPage clears it and records nothing, so a scroll
     * started to return to the resident page does not overwrite it with the page being left.
     */
    public boolean skipResidentCapture;
    public float lastX;
    public float lastY;
    public boolean isTouching;
    /**
     * Lower bound for flingThreshold, 80 dp per second, converted to pixels in the constructor.
     */
    public float minSettleVelocity;
    /**
     * Upper bound for flingThreshold, 1500 dp per second in pixels.
     */
    public float maxSettleVelocity;
    /**
     * Fraction of pageSize, per second, used as the base fling threshold before clamping.
     */
    public float settleVelocityRatio;
    /**
     * Display density; scales the settle velocities and the minimum drag distance in onTouchEvent.
     */
    public float density;
    public final OverScroller scroller;
    /**
     * Velocity in pixels per second recomputed by onLayout; settleGesture counts a release as a
     * fling when its speed exceeds half of it divided by touchScale.
     */
    public float flingThreshold;
    /**
     * Position key whose scroll will release pendingCallback; -1 means nothing is pending, and
     * runPendingCallback then does nothing.
     */
    public int pendingTargetPosition;
    /**
     * Index a linear scroll animation is heading to, or -1; onScrollFinished commits it to
     * currentIndex. Each scroll starter sets either this or circularTarget and resets the other to
     * -1.
     */
    public int targetIndex;
    /**
     * Slot, 0 to 2, a circular scroll animation is heading to, or -1.
     */
    public int circularTarget;
    /**
     * Position key of a page remembered as the one to come back to, recorded when the display
     * leaves it; -1 when none. Hiding the current page returns to it if it is still visible.
     */
    public int residentPosition;
    // 1 = undecided, 2 = dragging along the scroll axis, 3 = moving across it
    public int touchAxisState;
    /**
     * Posted on each handled down after the system long-press timeout and removed on a drag, up,
     * cancel or detach.
     */
    public final ScrollerRunnable longPressRunnable;
    /**
     * Pages flagged with setHasTransientState(true) during a resize. View keeps a nested count for
     * that flag, so the set makes sure each page is flagged and unflagged once.
     */
    public final HashSet transientViews;
    /**
     * Posted 100 ms after each size change; reposting cancels the previous post.
     */
    public final ScrollerRunnable sizeChangeRunnable;
    /**
     * Every child in add order, including hidden ones and views that are not
     * FlexibleRelativeLayout.
     */
    public final ArrayList allChildren;
    /**
     * The FlexibleRelativeLayout children of allChildren that are not GONE, in the same order; its
     * indices are the page indices used everywhere else.
     */
    public final ArrayList visiblePages;
    // previous, current and next page while in circular mode
    public final View[] circularSlots;
    /**
     * Position key to child view; FlexibleRelativeLayout children use getThePosition, others their
     * child index, and in onFinishInflate a repeated key keeps the last child put.
     */
    public final HashMap viewsByPosition;
    /**
     * Position key to index in visiblePages, holding only visible pages; rebuilt from
     * viewsByPosition by rebuildIndexMap.
     */
    public final HashMap indexByPosition;
    /**
     * Raw getThePriority values of the visible pages in first-seen order with duplicates
     * collapsed; getVisiblePriorities hands out a copy.
     */
    public final LinkedHashSet visiblePriorities;
    /**
     * Scroll value the transforms were last computed for; -1 forces the next updatePageTransforms
     * to recompute.
     */
    public int lastAppliedScroll;
    public final boolean scaleEffectEnabled;
    /**
     * Divides the slop, snap and fling thresholds; with the value 1 those divisions leave them
     * unchanged.
     */
    public final float touchScale;
    /**
     * System touch slop in pixels; exceedsSlop uses 40 % of it.
     */
    public final int touchSlop;
    /**
     * Cap for the velocity measured when a drag is released.
     */
    public final int maxFlingVelocity;
    /**
     * 0 pages horizontally using scrollX; any other value pages vertically using scrollY.
     */
    public int scrollOrientation;
    /**
     * When true, pages wrap around and only three are laid out on screen; set from XML or
     * setCircularMode.
     */
    public boolean circularMode;

    static {
        DEFAULT_MODE = 0;
    }

    public final void setPageChangeListener(PageSelectionListener listener) {
        Objects.requireNonNull(listener);
    }

    /**
     * Replaces any previous listener; null is rejected.
     */
    public final void setPageChangeListener(PageChangeListener listener) {
        Objects.requireNonNull(listener);
        pageChangeListener = listener;
    }

    public DynamicNotchScroller(Context context, AttributeSet set) {
        super(context, set, 0);
        Objects.requireNonNull(context);
        // These defaults are overwritten a few lines below with density-scaled values once the
        // display metrics are known.
        minSettleVelocity = 80.0F;
        maxSettleVelocity = 1500.0F;
        settleVelocityRatio = 0.15F;
        density = 1.0F;
        scroller = new OverScroller(context);
        flingThreshold = 80.0F;
        pendingTargetPosition = -1;
        targetIndex = -1;
        circularTarget = -1;
        residentPosition = -1;
        touchAxisState = 1;
        longPressRunnable = new ScrollerRunnable(this, 4);
        transientViews = new HashSet<>(8);
        sizeChangeRunnable = new ScrollerRunnable(this, 5);
        allChildren = new ArrayList<>();
        visiblePages = new ArrayList<>();
        circularSlots = new View[3];
        viewsByPosition = new HashMap<>(8);
        indexByPosition = new HashMap<>(8);
        visiblePriorities = new LinkedHashSet<>();
        lastAppliedScroll = -1;
        scaleEffectEnabled = true;
        touchScale = 1.0F;
        // Slop and maximum fling velocity come from ViewConfiguration already scaled to this
        // display.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float displayDensity = context.getResources().getDisplayMetrics().density;
        density = displayDensity;
        // Converts the dp-per-second bounds to pixels; e.g. density 2.75 gives 220 and 4125 px/s.
        minSettleVelocity = 80.0F * displayDensity;
        maxSettleVelocity = displayDensity * 1500.0F;
        settleVelocityRatio = 0.15F;
        // The TypedArray is indexed by position in the attribute array passed in, so index 0 is
        // circularMode and 1 is scrollOrientation. Any failure falls back to horizontal linear
        // paging; with no AttributeSet the fields keep their Java defaults, which are the same
        // values.
        if (set != null) {
            try {
                TypedArray array = context.obtainStyledAttributes(set,
                        new int[]{com.telrevia.cook.R.attr.circularMode,
                        com.telrevia.cook.R.attr.scrollOrientation}, 0, 0);
                scrollOrientation = array.getInt(1, 0);
                circularMode = array.getBoolean(0, false);
                array.recycle();
            } catch (Exception e) {
                scrollOrientation = 0;
                circularMode = false;
            }
        }
        // ViewGroup sets willNotDraw by default; clearing it keeps this view's own draw step in
        // each frame.
        setWillNotDraw(false);
    }

    /**
     * Math.round on a float; NaN is rejected instead of turning into 0, and infinities saturate to
     * Integer.MIN_VALUE or MAX_VALUE.
     */
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    /**
     * Scale is touched only when scaleX differs, and the pivot is re-centred each time from the
     * current size; scaleY is assumed to follow scaleX. Alpha is set only when it differs.
     */
    public static void applyScaleAndAlpha(View view, float scale, float alpha) {
        if (view.getScaleX() != scale) {
            view.setPivotX(view.getWidth() * 0.5F);
            view.setPivotY(view.getHeight() * 0.5F);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        if (view.getAlpha() == alpha) {
            return;
        }
        view.setAlpha(alpha);
    }

    /**
     * Throws when min > max; e.g. clamp(1.4, 0, 1) gives 1.
     */
    public static float clamp(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Empty range");
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * In circular mode with at least two pages it is the middle slot, which updateCircularSlots
     * keeps equal to visiblePages[currentIndex]; otherwise it is the page at currentIndex, or null
     * when that index is out of range.
     */
    private final View getCurrentlyDisplayedView() {
        ArrayList visiblePages = this.visiblePages;
        if (circularMode && visiblePages.size() >= 2) {
            return circularSlots[1];
        }
        return (View) getOrNull(visiblePages, currentIndex);
    }

    /**
     * Clamps to [0, max]; callers pass size - 1, so they must first make sure the list is not
     * empty or this throws.
     */
    public static int clampIndex(int value, int max) {
        if (max < 0) {
            throw new IllegalArgumentException("Empty range");
        }
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Runs the runnable through invokeGuarded, wrapped in RunnableWrapper so it can be passed as a
     * Supplier.
     */
    public static void runGuarded(Runnable runnable) {
        invokeGuarded(new RunnableWrapper(1, runnable));
    }

    /**
     * Host hooks run through here. A CallbackException passes through untouched so nested guarded
     * calls are not wrapped twice, any other RuntimeException is wrapped in one, and errors are
     * not caught. applyPageChange relies on this type to tell hook failures, which it rethrows,
     * from layout failures, which it swallows.
     */
    public static Object invokeGuarded(Supplier supplier) {
        try {
            return supplier.get();
        } catch (CallbackException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new CallbackException(e);
        }
    }

    /**
     * Bounds-checked get: a negative or too large index gives null instead of throwing, e.g.
     * currentIndex 0 on an empty list.
     */
    public static Object getOrNull(ArrayList list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Ranks a page for auto-selection. A Duo page scores 2 whatever its priority; priorities 23
     * and 24 score 1; any other positive priority p scores 4p; everything else, including null and
     * views that are not FlexibleRelativeLayout, scores 0. So priority 1 (score 4) beats Duo (2),
     * and priority 3 (12) beats priority 2 (8).
     */
    public static int priorityScore(View view) {
        if (view instanceof FlexibleRelativeLayout) {
            FlexibleRelativeLayout layout = (FlexibleRelativeLayout) view;
            boolean isDuo = layout.getTheDynamicFunction() == IslandType.Duo;
            int thePriority = layout.getThePriority();
            if (isDuo) {
                return 2;
            }
            if (thePriority == 23 || thePriority == 24) {
                return 1;
            }
            if (thePriority > 0) {
                return thePriority * 4;
            }
        }
        return 0;
    }

    /**
     * Returns to the resident page. The host hook is asked first, and true ends the call.
     * Otherwise, if the resident page is still visible and indexed, it is re-shown in place when
     * already current or scrolled to with animation; every outcome clears residentPosition.
     * skipResidentCapture is set before the scroll so the page being left is not recorded as the
     * new resident.
     */
    public final void restoreResidentPage() {
        if (interactionHost != null && (Boolean) invokeGuarded(new ActionSupplier(this, 3, null))) {
            return;
        }
        int position = this.residentPosition;
        if (position != -1) {
            View view = (View) viewsByPosition.get(position);
            if (view != null && view.getVisibility() != View.GONE) {
                ArrayList visiblePages = this.visiblePages;
                if (visiblePages.contains(view)) {
                    Integer index = (Integer) indexByPosition.get(this.residentPosition);
                    if (index != null && index.intValue() >= 0 && index.intValue() < visiblePages.size()) {
                        if (index.intValue() == currentIndex) {
                            resetCurrentPageTransform();
                            this.residentPosition = -1;
                            return;
                        }
                        skipResidentCapture = true;
                        this.residentPosition = -1;
                        scrollToPage(index, true);
                        return;
                    }
                    this.residentPosition = -1;
                    return;
                }
            }
            this.residentPosition = -1;
        }
    }

    /**
     * Scales duration with distance: 80 ms plus 220 ms times the fraction of a page, capped at one
     * page. E.g. pageSize 400 and distance -200 give 0.5 * 220 + 80 = 190 ms; a page or more gives
     * 300 ms, as does a pageSize of 0.
     */
    public final int computeSettleDuration(int distance) {
        if (pageSize <= 0) {
            return 300;
        }
        return roundToInt(clamp((float) Math.abs(distance) / pageSize, 0.0F, 1.0F) * 220.0F + 80.0F);
    }

    /**
     * Reverse lookup by identity over viewsByPosition, linear in its size; -1 when the view is not
     * registered.
     */
    public final int findPositionOf(View view) {
        for (Map.Entry entry : (Set<Map.Entry>) viewsByPosition.entrySet()) {
            if (entry.getValue() == view) {
                Integer key = (Integer) entry.getKey();
                if (key != null) {
                    return key;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * True when the position maps to a valid page index, whether or not a scroll was needed; false
     * for unknown or hidden positions, with nothing changed.
     */
    public final boolean scrollToPosition(int position, boolean animate) {
        Integer index = (Integer) indexByPosition.get(position);
        if (index != null && index.intValue() >= 0 && index.intValue() < visiblePages.size()) {
            if (index.intValue() == currentIndex) {
                resetCurrentPageTransform();
                return true;
            }
            scrollToPage(index, animate);
            return true;
        }
        return false;
    }

    /**
     * Moves to a page index. The host can replace the animate flag. With one page it resets to
     * page 0 and notifies whatever the index; an empty list or an out-of-range index is ignored;
     * the current index only resets its transform and does not notify.
     */
    public final void scrollToPage(int index, boolean animate) {
        if (interactionHost != null) {
            animate = (Boolean) invokeGuarded(new ScrollToTask(this, index, animate));
        }
        ArrayList visiblePages = this.visiblePages;
        int size = visiblePages.size();
        if (size != 0) {
            if (size == 1) {
                currentIndex = 0;
                scrollTo(0, 0);
                resetCurrentPageTransform();
                PageChangeListener listener = pageChangeListener;
                if (listener != null) {
                    listener.onPageChanged((View) visiblePages.get(0), 0);
                }
            } else if (index >= 0 && index < size) {
                if (index == currentIndex) {
                    resetCurrentPageTransform();
                    return;
                }
                // Any running animation and queued steps are dropped before the move, so a new
                // request wins over one in flight.
                scroller.abortAnimation();
                isScrollAnimating = false;
                remainingSteps = 0;
                stepDirection = 0;
                targetIndex = -1;
                circularTarget = -1;
                // captureResidentPage consumes skipResidentCapture; the saved value is restored
                // below for the animated path, where onScrollFinished captures again and must skip
                // in the same way.
                boolean skipCapture = skipResidentCapture;
                captureResidentPage();
                // Circular mode jumps without animation whatever animate says: the slots are
                // rebuilt around the new index and the scroll is put back on the middle slot at
                // offset pageSize.
                if (circularMode) {
                    currentIndex = index;
                    updateCircularSlots();
                    int center = pageSize;
                    if (scrollOrientation == 0) {
                        scrollTo(center, 0);
                    } else {
                        scrollTo(0, center);
                    }
                    // The slots changed, so the pages must be laid out in their new places.
                    requestLayout();
                    resetCurrentPageTransform();
                    PageChangeListener listener = pageChangeListener;
                    if (listener != null) {
                        int current = currentIndex;
                        listener.onPageChanged((View) visiblePages.get(current), current);
                    }
                    runPendingCallback();
                    return;
                }
                // Animated linear scrolls run 160 ms; currentIndex, the listener and the pending
                // callback are handled when onScrollFinished commits targetIndex. With no layout
                // yet (pageSize 0) it falls through to the jump.
                if (animate) {
                    int page = pageSize;
                    if (page > 0) {
                        isScrollAnimating = true;
                        targetIndex = index;
                        circularTarget = -1;
                        skipResidentCapture = skipCapture;
                        startScrollTo(index * page, 160);
                        return;
                    }
                }
                // Non-animated jump: commit now, notify and release any pending callback.
                currentIndex = index;
                scrollToIndex(index);
                PageChangeListener listener = pageChangeListener;
                if (listener != null) {
                    int current = currentIndex;
                    listener.onPageChanged((View) visiblePages.get(current), current);
                }
                runPendingCallback();
            }
        }
    }

    /**
     * Returns the scroll to the rest position of the current page after a gesture that does not
     * change page; queued steps are cancelled first so the finish does not keep stepping. With at
     * most one page the view is reset in place instead.
     */
    public final void settleToCurrent() {
        if (visiblePages.size() <= 1) {
            scrollTo(0, 0);
            resetPageTransforms();
            finishScroll();
            return;
        }
        stepDirection = 0;
        remainingSteps = 0;
        scrollToNeighbor(0);
    }

    /**
     * Records the current page's position as resident before the current page changes, unless
     * skipResidentCapture consumes this call. An unregistered page leaves the old resident
     * untouched.
     */
    public final void captureResidentPage() {
        if (skipResidentCapture) {
            skipResidentCapture = false;
            return;
        }
        ArrayList visiblePages = this.visiblePages;
        if (!visiblePages.isEmpty()) {
            int index = currentIndex;
            if (index >= 0 && index < visiblePages.size()) {
                int position = findPositionOf((View) visiblePages.get(currentIndex));
                if (position != -1) {
                    residentPosition = position;
                }
            }
        }
    }

    /**
     * Undoes every transient-state flag set during a resize, once per view, then forgets them.
     */
    public final void clearTransientStates() {
        HashSet set = transientViews;
        for (View view : (HashSet<View>) set) {
            view.setHasTransientState(false);
        }
        set.clear();
    }

    /**
     * The cast holds because both places that fill visiblePages add only FlexibleRelativeLayout
     * instances.
     */
    public final void recomputeHighestPriority() {
        highestVisiblePriority = 0;
        ArrayList visiblePages = this.visiblePages;
        int size = visiblePages.size();
        for (int i = 0; i < size; i++) {
            int score = priorityScore((FlexibleRelativeLayout) visiblePages.get(i));
            if (score > highestVisiblePriority) {
                highestVisiblePriority = score;
            }
        }
    }

    /**
     * Entry point for a page being shown (hiding false) or hidden (hiding true); mode selects how
     * a shown page competes with the current one in applyLayoutChange. callback is the caller's
     * continuation: it runs directly, after a scroll finishes, or is handed to a host hook. A null
     * page just runs it.
     */
    public final void applyPageChange(int mode, FlexibleRelativeLayout page, Runnable callback, boolean hiding) {
        if (mode == 0) {
            throw null;
        }
        if (page == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // With a host, NotchState2 bookkeeping is updated before the layout change, based on the
        // page type, its id and whether NotchPageManager reports visible pages.
        NotifController host = this.interactionHost;
        if (host != null) {
            NotchState2 state = NotchPageManager.getOrCreateState(this);
            if (state != null) {
                if (!hiding && NotchPageManager.isCallPage(page)) {
                    NotchFocusController.releaseFocus();
                }
                if (!hiding && page.getTheDynamicFunction() == IslandType.Weather
                        && NotchPageManager.getVisiblePages(this).isEmpty()) {
                    NotchPageManager.requireEnvironment();
                    ResidentInputHandler.logSelection("weatherBeforeMembership", state.lastX >= 0);
                }
                if (!hiding && state.displayMode == 0 && NotchPageManager.getPageId(page) > 0
                        && NotchPageManager.getVisiblePages(this).isEmpty()) {
                    state.notchView = page;
                }
                // displayMode is post-incremented on every call that reaches here, so
                // selectPageForState runs only for the call that finds it at 0, and then only if
                // the service is not connected and no work is pending.
                if (state.displayMode++ == 0 && !state.serviceConnected && !NotchPageManager.hasPendingWork(state)) {
                    NotchPageManager.selectPageForState(state, this);
                }
                // A hidden page with a positive id that is already GONE has its id queued in
                // pendingPackages.
                if (hiding && page.getVisibility() == View.GONE && NotchPageManager.getPageId(page) > 0) {
                    state.animating = false;
                    state.pendingPackages.add(NotchPageManager.getPageId(page));
                }
                // Hiding a listed page while the state is unlocked re-enables the state and clears
                // its package name, except for the four IslandType ordinals listed; a page with no
                // type is not excepted.
                if (hiding && NotchPageManager.getPageId(page) > 0 && !state.locked && visiblePages.contains(page)) {
                    IslandType theDynamicFunction = page.getTheDynamicFunction();
                    if (theDynamicFunction != null) {
                        int ordinal = theDynamicFunction.ordinal();
                        if (ordinal != 1 && ordinal != 2 && ordinal != 22 && ordinal != 23) {
                            state.enabled = true;
                            state.packageName = null;
                        }
                    } else {
                        state.enabled = true;
                        state.packageName = null;
                    }
                }
            }
        }
        // A CallbackException from a host hook is rethrown after the host is told the scroll is
        // released; any other failure is swallowed and the callback still runs so the caller's
        // continuation is not lost.
        try {
            applyLayoutChange(mode, page, callback, hiding);
        } catch (Exception e) {
            if (host != null) {
                host.onScrollReleased(this);
            }
            if (e instanceof CallbackException) {
                throw (CallbackException) e;
            }
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // With a host, onScrollReleased is reached on both the success and the failure path, so
        // the host hears the end of every change.
        if (host != null) {
            host.onScrollReleased(this);
            if (!hiding) {
                Handler handler = NotchPageManager.mainHandler;
                return;
            }
            // After a hide, logs through ResidentInputHandler when the state is in display mode 0
            // and no visible pages remain.
            NotchState2 state = NotchPageManager.getOrCreateState(this);
            if (state != null && state.displayMode == 0 && NotchPageManager.getVisiblePages(this).isEmpty()) {
                NotchPageManager.requireEnvironment();
                ResidentInputHandler.logSelection("lastRealPageRemoved", state.lastX >= 0);
            }
        }
    }

    /**
     * Does the layout side of applyPageChange. The page is registered under its position if that
     * view is not yet a value in the map. A hide rebuilds the page lists and, when it removed the
     * current page, picks the next page to show; a show makes the page visible and decides whether
     * to switch to it.
     */
    public final void applyLayoutChange(int mode, FlexibleRelativeLayout layout, Runnable callback, boolean hiding) {
        int thePosition = layout.getThePosition();
        HashMap viewsByPosition = this.viewsByPosition;
        if (!viewsByPosition.containsValue(layout)) {
            viewsByPosition.put(thePosition, layout);
        }
        HashMap indexByPosition = this.indexByPosition;
        ArrayList visiblePages = this.visiblePages;
        int bestScore = 0;
        if (hiding) {
            // Taken before the lists are rebuilt, since afterwards currentIndex may point at
            // another page.
            boolean wasCurrent = getOrNull(visiblePages, currentIndex) == layout;
            ArrayList allChildren = this.allChildren;
            // Only a page that is GONE yet still listed needs the rebuild; this repeats
            // refreshVisiblePages but keeps the view from getCurrentlyDisplayedView and notifies
            // the listener only when one page is left.
            if (layout.getVisibility() == View.GONE && visiblePages.contains(layout)) {
                new HashSet<>(visiblePages);
                View currentlyDisplayedView = getCurrentlyDisplayedView();
                visiblePages.clear();
                Set priorities = this.visiblePriorities;
                priorities.clear();
                int size = allChildren.size();
                for (int i = 0; i < size; i++) {
                    View view = (View) allChildren.get(i);
                    if (view.getVisibility() != View.GONE && view instanceof FlexibleRelativeLayout) {
                        FlexibleRelativeLayout page = (FlexibleRelativeLayout) view;
                        visiblePages.add(page);
                        priorities.add(page.getThePriority());
                    }
                }
                recomputeHighestPriority();
                int visibleCount = visiblePages.size();
                if (visibleCount == 0) {
                    resetScrollState();
                    currentIndex = 0;
                } else if (visibleCount != 1) {
                    // The displayed page keeps its place when it survives; otherwise the old index
                    // is clamped, e.g. index 3 with three pages left becomes 2.
                    currentIndex = currentlyDisplayedView != null && visiblePages.contains(currentlyDisplayedView)
                            ? visiblePages.indexOf(currentlyDisplayedView) : clampIndex(currentIndex, visibleCount - 1);
                    if (circularMode) {
                        updateCircularSlots();
                    }
                } else {
                    resetScrollState();
                    currentIndex = 0;
                    PageChangeListener listener = pageChangeListener;
                    if (listener != null) {
                        listener.onPageChanged((View) visiblePages.get(0), 0);
                    }
                }
                rebuildIndexMap();
                validateResidentPosition();
                lastAppliedScroll = -1;
                requestLayout();
            }
            // Rebuilt again so indexByPosition is current even when no rebuild above was needed.
            rebuildIndexMap();
            if (wasCurrent) {
                // The hidden page cannot be its own return target.
                if (this.residentPosition == thePosition) {
                    this.residentPosition = -1;
                }
                // A host hook may take over the choice of the next page, and it receives the
                // callback.
                if (interactionHost != null && (Boolean) invokeGuarded(new ActionSupplier(this, 3, callback))) {
                    return;
                }
                int resident = this.residentPosition;
                // Prefer the resident page if it is still registered, visible and listed; it is
                // cleared before use so the scroll does not find it again.
                if (resident != -1) {
                    Integer index = (Integer) indexByPosition.get(resident);
                    View view = (View) viewsByPosition.get(this.residentPosition);
                    if (index != null && view != null && view.getVisibility() != View.GONE && visiblePages.contains(view)) {
                        int target = this.residentPosition;
                        this.residentPosition = -1;
                        // runPendingCallback first releases any earlier continuation, because
                        // pendingCallback is about to be overwritten.
                        if (index.intValue() != currentIndex) {
                            runPendingCallback();
                            pendingTargetPosition = target;
                            pendingCallback = callback;
                            scrollToPosition(target, true);
                            return;
                        }
                        resetCurrentPageTransform();
                        if (callback != null) {
                            callback.run();
                        }
                        return;
                    }
                    this.residentPosition = -1;
                }
                // fall back to the visible page with the highest priority
                int size = allChildren.size();
                // Only a score above 0 qualifies, and only a strictly higher score replaces the
                // best, so on ties the first child in allChildren order wins; e.g. scores 4, 12,
                // 12 choose the second child.
                int bestPosition = -1;
                for (int i = 0; i < size; i++) {
                    View view = (View) allChildren.get(i);
                    if (view.getVisibility() != View.GONE) {
                        int score = priorityScore(view);
                        if (score > bestScore) {
                            for (Map.Entry entry : (Set<Map.Entry>) viewsByPosition.entrySet()) {
                                if (entry.getValue() == view) {
                                    Integer key = (Integer) entry.getKey();
                                    if (key != null) {
                                        bestPosition = key;
                                        bestScore = score;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // No scoring page: nothing to move to, so the continuation runs now.
                if (bestPosition == -1) {
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    Integer index = (Integer) indexByPosition.get(bestPosition);
                    if (index != null && index.intValue() != currentIndex) {
                        runPendingCallback();
                        pendingTargetPosition = bestPosition;
                        pendingCallback = callback;
                        scrollToPosition(bestPosition, true);
                        return;
                    }
                    int current = currentIndex;
                    if (index != null && index.intValue() == current) {
                        resetCurrentPageTransform();
                        if (callback != null) {
                            callback.run();
                        }
                    } else if (callback != null) {
                        callback.run();
                    }
                }
            } else {
                // A page that was not current was hidden: clear it as resident and refresh the
                // priority maximum; the current page stays.
                if (this.residentPosition == thePosition) {
                    this.residentPosition = -1;
                }
                recomputeHighestPriority();
                if (callback != null) {
                    callback.run();
                }
            }
        } else {
            // mode is mapped through ResourceUtils.toZeroBased to action 1, 2 or 3, and other
            // results throw. Only action 1 depends on history: it forces a switch when the
            // position had no index yet, that is when the page was not visible before.
            int action = ResourceUtils.toZeroBased(mode) + 1;
            boolean forceSwitch;
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) {
                        throw new IllegalStateException("Unknown enum value");
                    }
                    forceSwitch = false;
                } else {
                    forceSwitch = true;
                }
            } else {
                forceSwitch = !indexByPosition.containsKey(thePosition);
            }
            // Showing forces the page visible, then refreshes the lists if it was not listed, so
            // the index lookup below sees it.
            if (layout.getVisibility() == View.GONE) {
                layout.setVisibility(View.VISIBLE);
            }
            if (!visiblePages.contains(layout)) {
                refreshVisiblePages();
            }
            // indexByPosition is patched for this page only; other entries come from the last
            // rebuild.
            int indexOf = visiblePages.indexOf(layout);
            if (indexOf >= 0) {
                indexByPosition.put(thePosition, indexOf);
            } else {
                indexByPosition.remove(Integer.valueOf(thePosition));
            }
            Integer index = (Integer) indexByPosition.get(thePosition);
            if (index == null) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            int current = currentIndex;
            // Already current and at that index: only the transform needs resetting.
            if (index.intValue() == current && getOrNull(visiblePages, current) == layout) {
                resetCurrentPageTransform();
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            // 1 and 2 switch to the page, 3 skips it, 4 keeps the current page
            int decision;
            decide:
            {
                // A host hook may veto the switch for this page.
                if (interactionHost != null && (Boolean) invokeGuarded(new ActionSupplier(this, 4, layout))) {
                    decision = 3;
                    break decide;
                }
                // Same mapping as above: 2 switches every time, 3 never does.
                int requested = ResourceUtils.toZeroBased(mode) + 1;
                if (requested == 2) {
                    decision = 1;
                    break decide;
                }
                if (requested == 3) {
                    decision = 3;
                    break decide;
                }
                IslandType notification = IslandType.Notification;
                // A Notification page does not displace a current page of raw priority 2 when the
                // preference key_weather_priority_higher_then_notif is true; a failed read counts
                // as false.
                if (layout.getTheDynamicFunction() == notification && getCurrentDynamicPriority() == 2) {
                    boolean weatherFirst = false;
                    try {
                        weatherFirst = getPreferences().getBoolean("key_weather_priority_higher_then_notif", false);
                    } catch (Exception e) {}
                    if (weatherFirst) {
                        decision = 3;
                        break decide;
                    }
                }
                // Nor does it displace a current page of raw priority 3 when multiple notches are
                // on and CookUtils reports no triple island; the result is cached, and a failed
                // read caches false.
                if (layout.getTheDynamicFunction() == notification && getCurrentDynamicPriority() == 3) {
                    Boolean cached = this.multipleNotchCache;
                    boolean multipleNotch;
                    if (cached != null) {
                        multipleNotch = cached;
                    } else {
                        try {
                            this.multipleNotchCache = getPreferences().getBoolean("key_multiple_notch", false)
                                    && !CookUtils.isTripleIslandActive(getPreferences());
                        } catch (Exception e) {
                            this.multipleNotchCache = Boolean.FALSE;
                        }
                        multipleNotch = this.multipleNotchCache;
                    }
                    if (multipleNotch) {
                        decision = 3;
                        break decide;
                    }
                }
                // Otherwise, unless forced, the new page wins on a score at least equal to the
                // displayed one. E.g. a new priority-2 page (8) keeps a current priority-3 page
                // (12), while equal priorities switch. An empty display scores 0, so any page
                // switches.
                if (!forceSwitch) {
                    decision = priorityScore(layout) >= priorityScore(getCurrentlyDisplayedView()) ? 2 : 4;
                } else {
                    decision = 1;
                }
            }
            // Outcomes 3 and 4 keep the current page and run the callback now.
            if (decision == 3) {
                if (callback != null) {
                    callback.run();
                }
            } else if (decision != 1 && decision != 2) {
                if (decision != 4) {
                    throw new IllegalStateException("Unknown enum value");
                }
                if (callback != null) {
                    callback.run();
                }
            } else if (index.intValue() != currentIndex) {
                runPendingCallback();
                pendingTargetPosition = thePosition;
                pendingCallback = callback;
                scrollToPosition(thePosition, true);
            } else if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Drops the resident position when its view is unregistered, GONE or no longer listed.
     */
    public final void validateResidentPosition() {
        int position = this.residentPosition;
        if (position != -1) {
            View view = (View) viewsByPosition.get(position);
            if (view == null || view.getVisibility() == View.GONE || !visiblePages.contains(view)) {
                this.residentPosition = -1;
            }
        }
    }

    // direction: 0 = current page, 1 = previous page, 2 = next page
    public final void scrollToNeighbor(int direction) {
        // Starts a settle animation whose target onScrollFinished commits. isScrollAnimating is
        // set before pageSize is checked, and finishScroll clears it again when no scroll is
        // possible.
        ArrayList visiblePages = this.visiblePages;
        int size = visiblePages.size();
        int slot = 1;
        if (size <= 1) {
            finishScroll();
            return;
        }
        isScrollAnimating = true;
        if (circularMode) {
            int count = visiblePages.size();
            int page = pageSize;
            // In circular mode the target is a slot offset: with pageSize 400, previous scrolls to
            // 0, current to 400 and next to 800; no bounds check is needed because the slots wrap.
            if (page != 0 && count >= 2) {
                if (direction == 1) {
                    slot = 0;
                } else if (direction == 2) {
                    slot = 2;
                }
                circularTarget = slot;
                targetIndex = -1;
                startScrollTo(slot * page, -1);
                return;
            }
            finishScroll();
            return;
        }
        // In linear mode the target index is clamped to the ends, so next from the last page stays
        // on it and just settles back.
        int count = visiblePages.size();
        if (pageSize != 0 && count > 1) {
            int target;
            if (direction != 1) {
                if (direction != 2) {
                    target = currentIndex;
                } else {
                    target = Math.min(currentIndex + 1, count - 1);
                }
            } else {
                target = Math.max(currentIndex - 1, 0);
            }
            targetIndex = target;
            circularTarget = -1;
            startScrollTo(target * pageSize, -1);
            return;
        }
        finishScroll();
    }

    /**
     * target is an absolute scroll offset, and duration -1 means derive it from the distance. A
     * zero distance completes at once through onScrollFinished so the target still gets committed;
     * otherwise postInvalidateOnAnimation starts the computeScroll frames.
     */
    public final void startScrollTo(int target, int duration) {
        OverScroller scroller = this.scroller;
        if (scrollOrientation == 0) {
            int distance = target - getScrollX();
            if (distance == 0) {
                onScrollFinished();
                return;
            }
            scroller.startScroll(getScrollX(), 0, distance, 0, duration < 0 ? computeSettleDuration(distance) : duration);
        } else {
            int distance = target - getScrollY();
            if (distance == 0) {
                onScrollFinished();
                return;
            }
            scroller.startScroll(0, getScrollY(), 0, distance, duration < 0 ? computeSettleDuration(distance) : duration);
        }
        postInvalidateOnAnimation();
    }

    // shrinks and fades pages by their distance from the scroll position
    public final void updatePageTransforms() {
        // Scale and alpha both equal 1 - 0.9 * d, where d is the distance from the page's offset
        // in pages, capped at 1. E.g. pageSize 400 and scroll 600: page 1 at 400 and page 2 at 800
        // both get d = 0.5 and 0.55, and pages a full page away or more sit at 0.1. Work is
        // skipped while the scroll is unchanged since the last call.
        if (scaleEffectEnabled) {
            ArrayList visiblePages = this.visiblePages;
            int size = visiblePages.size();
            if (size != 0 && pageSize != 0) {
                int scroll;
                if (scrollOrientation == 0) {
                    scroll = getScrollX();
                } else {
                    scroll = getScrollY();
                }
                if (scroll != lastAppliedScroll) {
                    lastAppliedScroll = scroll;
                    // Circular offsets are by slot, not index; pages outside the three slots are
                    // forced to 0.1.
                    if (circularMode && size >= 2) {
                        View[] slots = this.circularSlots;
                        for (int slot = 0; slot < 3; slot++) {
                            View view = slots[slot];
                            if (view != null) {
                                int page = pageSize;
                                float scale = (page > 0 ? clamp((float) Math.abs(scroll - page * slot) / pageSize, 0.0F, 1.0F) : 0.0F)
                                        * -0.9F + 1.0F;
                                applyScaleAndAlpha(view, scale, scale);
                            }
                        }
                        int count = visiblePages.size();
                        for (int i = 0; i < count; i++) {
                            FlexibleRelativeLayout layout = (FlexibleRelativeLayout) visiblePages.get(i);
                            if (layout != slots[0] && layout != slots[1] && layout != slots[2]) {
                                applyScaleAndAlpha(layout, 0.1F, 0.1F);
                            }
                        }
                        return;
                    }
                    int count = visiblePages.size();
                    for (int i = 0; i < count; i++) {
                        int page = pageSize;
                        float distance = page > 0 ? clamp((float) Math.abs(scroll - page * i) / pageSize, 0.0F, 1.0F) : 0.0F;
                        View view = (View) visiblePages.get(i);
                        float scale = distance * -0.9F + 1.0F;
                        applyScaleAndAlpha(view, scale, scale);
                    }
                }
            }
        }
    }

    /**
     * Advances the OverScroller one frame. When it is done and an animation was flagged,
     * onScrollFinished commits the target. With one page left mid-animation the run is aborted and
     * the view reset. Positions are clamped to [0, maxScroll] and a new frame is requested until
     * the scroller finishes.
     */
    @Override
    public final void computeScroll() {
        OverScroller scroller = this.scroller;
        if (!scroller.computeScrollOffset()) {
            if (isScrollAnimating) {
                onScrollFinished();
            }
            return;
        }
        if (visiblePages.size() <= 1) {
            scroller.abortAnimation();
            scrollTo(0, 0);
            resetPageTransforms();
            finishScroll();
            return;
        }
        if (scrollOrientation == 0) {
            int x = clampIndex(scroller.getCurrX(), maxScroll);
            if (x != getScrollX()) {
                scrollTo(x, 0);
            }
        } else {
            int y = clampIndex(scroller.getCurrY(), maxScroll);
            if (y != getScrollY()) {
                scrollTo(0, y);
            }
        }
        updatePageTransforms();
        postInvalidateOnAnimation();
    }

    /**
     * A host hook can suppress drawing of the children for this frame; when the pending island
     * session belongs to this scroller, the suppression is ORed into its active flag.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        boolean suppressed = interactionHost != null && (Boolean) invokeGuarded(new DeferredValue(this, 1));
        Handler handler = NotchOrientation.mainHandler;
        SessionState session = NotchUtils.pendingIsland;
        if (session != null && session.source.scroller == this) {
            session.active |= suppressed;
        }
        if (suppressed) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Fills the three slots around currentIndex with wrap-around, e.g. 4 pages and current 0 give
     * previous 3 and next 1. With two pages previous and next are the same view, which can be laid
     * out in only one place, so the previous slot stays null. With fewer than two all slots are
     * cleared.
     */
    public final void updateCircularSlots() {
        ArrayList visiblePages = this.visiblePages;
        int size = visiblePages.size();
        FlexibleRelativeLayout none = null;
        View[] slots = this.circularSlots;
        if (size < 2) {
            slots[0] = null;
            slots[1] = null;
            slots[2] = null;
            return;
        }
        int clamped = clampIndex(currentIndex, size - 1);
        if (clamped != currentIndex) {
            currentIndex = clamped;
        }
        int current = currentIndex;
        int previous = (current - 1 + size) % size;
        int next = (current + 1) % size;
        slots[0] = size != 2 ? (FlexibleRelativeLayout) visiblePages.get(previous) : none;
        slots[1] = (View) visiblePages.get(currentIndex);
        slots[2] = (View) visiblePages.get(next);
    }

    /**
     * Puts the scroll back on the middle slot at offset pageSize and refreshes transforms; without
     * a layout it does nothing.
     */
    public final void snapToCircularCenter() {
        int center = pageSize;
        if (center == 0) {
            return;
        }
        if (scrollOrientation == 0) {
            if (getScrollX() != center) {
                scrollTo(center, 0);
            }
        } else if (getScrollY() != center) {
            scrollTo(0, center);
        }
        updatePageTransforms();
    }

    /**
     * Type of the displayed page, or Blank when there is none, its type is null or the cast fails.
     */
    public final IslandType getCurrentDynamicFunction() {
        IslandType blank = IslandType.Blank;
        try {
            View currentlyDisplayedView = getCurrentlyDisplayedView();
            if (currentlyDisplayedView != null) {
                IslandType theDynamicFunction = ((FlexibleRelativeLayout) currentlyDisplayedView).getTheDynamicFunction();
                if (theDynamicFunction != null) {
                    return theDynamicFunction;
                }
            }
        } catch (Exception e) {}
        return blank;
    }

    /**
     * Raw getThePriority of the displayed page, not its priorityScore; 0 when there is none.
     */
    public final int getCurrentDynamicPriority() {
        View currentlyDisplayedView = getCurrentlyDisplayedView();
        if (currentlyDisplayedView instanceof FlexibleRelativeLayout) {
            return ((FlexibleRelativeLayout) currentlyDisplayedView).getThePriority();
        }
        return 0;
    }

    /**
     * Unlike getCurrentlyDisplayedView, reads visiblePages[currentIndex] and ignores the slots.
     */
    public final FlexibleRelativeLayout getCurrentPageView() {
        return (FlexibleRelativeLayout) getOrNull(visiblePages, currentIndex);
    }

    public final int getHighestVisiblePriority() {
        return highestVisiblePriority;
    }

    public NotifController getInteractionHost() {
        return interactionHost;
    }

    /**
     * Valid only with a host; without one this throws IllegalStateException.
     */
    public FlexibleRelativeLayout getManualResidentPage() {
        if (interactionHost == null) {
            throw new IllegalStateException("Resident scroller requires an NotifController");
        }
        return NotchPageManager.getTargetPage(this);
    }

    public final int getScrollingOrientation() {
        return scrollOrientation;
    }

    /**
     * A copy, so callers cannot change the set kept here.
     */
    public final Set<Integer> getVisiblePriorities() {
        return new LinkedHashSet<>(visiblePriorities);
    }

    /**
     * Both fields are cleared before running, so a callback that queues a new pending scroll is
     * not wiped. A pendingCallback without a pendingTargetPosition is not run here.
     */
    public final void runPendingCallback() {
        if (pendingTargetPosition != -1) {
            pendingTargetPosition = -1;
            Runnable runnable = pendingCallback;
            pendingCallback = null;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * A fresh step starts when idle. While animating, a step in the same direction raises
     * remainingSteps up to 3, and one in another direction is dropped. With one page or fewer
     * nothing happens.
     */
    public final void stepInDirection(int direction) {
        if (visiblePages.size() > 1) {
            if (!isScrollAnimating) {
                this.stepDirection = direction;
                this.remainingSteps = 1;
                scrollToNeighbor(direction);
                return;
            }
            // queue up to three steps while a scroll in the same direction is running
            if (this.stepDirection == direction) {
                int steps = this.remainingSteps;
                if (steps < 3) {
                    this.remainingSteps = steps + 1;
                }
            }
        }
    }

    /**
     * Ends any scroll: the host hook runs, step and target state is cleared, transforms are
     * refreshed and the pending continuation, if any, is released.
     */
    public final void finishScroll() {
        if (interactionHost != null) {
            runGuarded(new ScrollerRunnable(this, 6));
        }
        isScrollAnimating = false;
        remainingSteps = 0;
        stepDirection = 0;
        targetIndex = -1;
        circularTarget = -1;
        updatePageTransforms();
        runPendingCallback();
    }

    /**
     * Commits the target of a finished scroll. A finger already down abandons the target without
     * changing currentIndex, so the new gesture starts from the old page.
     */
    public final void onScrollFinished() {
        int target = this.targetIndex;
        ArrayList visiblePages = this.visiblePages;
        if (target >= 0) {
            if (isTouching) {
                isScrollAnimating = false;
                this.targetIndex = -1;
                return;
            }
            int size = visiblePages.size();
            if (size > 1) {
                int previous = currentIndex;
                int last = size - 1;
                int next = clampIndex(target, last);
                if (previous != next) {
                    // The page being left becomes resident before currentIndex moves.
                    captureResidentPage();
                }
                currentIndex = next;
                if (interactionHost != null) {
                    runGuarded(new ScrollerRunnable(this, 1));
                }
                this.targetIndex = -1;
                if (previous != next) {
                    PageChangeListener listener = pageChangeListener;
                    if (listener != null) {
                        listener.onPageChanged((View) visiblePages.get(next), next);
                    }
                }
                // Queued steps continue after 8 ms when there is room: in linear mode previous
                // needs currentIndex > 0 and next needs currentIndex < last. E.g. remainingSteps 2
                // at index 0 of 4 pages: the first finish commits index 1, leaves 1 and posts the
                // continuation; the finish after it reaches 0 and calls finishScroll.
                if (--remainingSteps > 0) {
                    int direction = this.stepDirection;
                    if (direction != 0 && (direction == 1 ? circularMode || currentIndex > 0
                            : direction == 2 && (circularMode || currentIndex < last))) {
                        postDelayed(new ScrollerRunnable(this, 8), 8L);
                        return;
                    }
                }
                finishScroll();
                return;
            }
            // Fewer than two pages remain: stop, and with one, reset onto it.
            finishScroll();
            if (size == 1) {
                currentIndex = 0;
                scrollTo(0, 0);
                resetCurrentPageTransform();
                PageChangeListener listener = pageChangeListener;
                if (listener != null) {
                    listener.onPageChanged((View) visiblePages.get(0), 0);
                }
            }
        } else {
            int slot = this.circularTarget;
            if (slot < 0) {
                finishScroll();
                return;
            }
            if (isTouching) {
                isScrollAnimating = false;
                this.circularTarget = -1;
                return;
            }
            int size = visiblePages.size();
            if (size >= 2) {
                int previous = currentIndex;
                int next;
                // Slot 0 wraps to previous, slot 2 to next, slot 1 keeps the page; e.g. 3 pages,
                // index 0 and slot 0 give index 2.
                if (slot != 0) {
                    if (slot != 2) {
                        next = previous;
                    } else {
                        next = (previous + 1) % size;
                    }
                } else {
                    next = (previous - 1 + size) % size;
                }
                if (previous != next) {
                    captureResidentPage();
                }
                currentIndex = next;
                if (interactionHost != null) {
                    runGuarded(new ScrollerRunnable(this, 1));
                }
                this.circularTarget = -1;
                // After a move the slots are rebuilt around the new current page and relaid out,
                // which puts it in the middle slot; onLayout snaps the scroll back to pageSize
                // when no animation runs.
                if (slot != 1) {
                    updateCircularSlots();
                    requestLayout();
                }
                int current = currentIndex;
                if (previous != current) {
                    PageChangeListener listener = pageChangeListener;
                    if (listener != null) {
                        listener.onPageChanged((View) visiblePages.get(current), current);
                    }
                }
                // Circular stepping has no ends, so only a direction is needed to continue.
                if (--remainingSteps > 0 && this.stepDirection != 0) {
                    postDelayed(new ScrollerRunnable(this, 2), 8L);
                    return;
                }
                finishScroll();
                return;
            }
            finishScroll();
            if (size == 1) {
                currentIndex = 0;
                scrollTo(0, 0);
                resetCurrentPageTransform();
                PageChangeListener listener = pageChangeListener;
                if (listener != null) {
                    listener.onPageChanged((View) visiblePages.get(0), 0);
                }
            }
        }
    }

    /**
     * Tears down gesture and scroll state: posted runnables are removed, the copied down event is
     * recycled, transient flags are balanced and transforms reset. The position maps, resident and
     * priorities are cleared, while allChildren and visiblePages are kept.
     */
    @Override
    public final void onDetachedFromWindow() {
        if (interactionHost != null) {
            runGuarded(new ScrollerRunnable(this, 0));
        }
        super.onDetachedFromWindow();
        removeCallbacks(longPressRunnable);
        removeCallbacks(sizeChangeRunnable);
        MotionEvent event = downEvent;
        if (event != null) {
            event.recycle();
        }
        downEvent = null;
        longPressTriggered = false;
        sizeChanging = false;
        sizeChangePending = false;
        laidOutDuringSizeChange = false;
        touchAxisState = 1;
        scroller.abortAnimation();
        releaseVelocityTracker();
        clearTransientStates();
        resetPageTransforms();
        finishScroll();
        viewsByPosition.clear();
        indexByPosition.clear();
        highestVisiblePriority = 0;
        residentPosition = -1;
        visiblePriorities.clear();
    }

    /**
     * Marks inflation done, so onViewAdded, which ignored the inflated children, tracks later
     * ones, then registers every current child in order and builds the page lists.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        ArrayList allChildren = this.allChildren;
        allChildren.clear();
        HashMap viewsByPosition = this.viewsByPosition;
        viewsByPosition.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            allChildren.add(childAt);
            viewsByPosition.put(childAt instanceof FlexibleRelativeLayout ? ((FlexibleRelativeLayout) childAt).getThePosition() : i,
                    childAt);
        }
        refreshVisiblePages();
    }

    /**
     * Takes a gesture only once it is an along-axis drag with no animation running, and only with
     * more than one page and no resize in progress. Down is recorded but not consumed, so children
     * still see taps; a cross-axis move (state 3) is not intercepted for the rest of the gesture.
     * Action values 0 to 3 are DOWN, UP, MOVE and CANCEL.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        Objects.requireNonNull(event);
        if (interactionHost != null) {
            runGuarded(new MainThreadResultRunnable(this, 0, event));
        }
        if (!sizeChangePending && !sizeChanging && visiblePages.size() > 1) {
            int actionMasked = event.getActionMasked();
            if (actionMasked == 0) {
                downX = event.getX();
                downY = event.getY();
                lastX = event.getX();
                lastY = event.getY();
                this.touchAxisState = 1;
                isTouching = true;
                // The scroller is stopped here only when no flagged animation is running.
                if (!isScrollAnimating) {
                    scroller.abortAnimation();
                }
                dragDirection = 0;
                dragDistance = 0.0F;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                VelocityTracker tracker = velocityTracker;
                if (tracker != null) {
                    tracker.addMovement(event);
                    return false;
                }
            } else {
                if (actionMasked == 1) {
                    isTouching = false;
                    this.touchAxisState = 1;
                    releaseVelocityTracker();
                    return false;
                }
                if (actionMasked == 2) {
                    int state = this.touchAxisState;
                    if (state != 2) {
                        if (state == 3) {
                            return false;
                        }
                        float dx = Math.abs(event.getX() - downX);
                        float dy = Math.abs(event.getY() - downY);
                        int orientation = scrollOrientation;
                        float along = orientation == 0 ? dx : dy;
                        float across = orientation == 0 ? dy : dx;
                        if (!exceedsSlop(along, across)) {
                            if (exceedsSlop(across, along)) {
                                this.touchAxisState = 3;
                                return false;
                            }
                            return false;
                        }
                        // While an animation runs, a drag is not intercepted and the event stays
                        // with the children.
                        if (isScrollAnimating) {
                            return false;
                        }
                        this.touchAxisState = 2;
                        if (interactionHost != null) {
                            runGuarded(new ScrollerRunnable(this, 7));
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        // Once intercepted, ancestors are asked not to take the gesture.
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    return true;
                }
                if (actionMasked == 3) {
                    isTouching = false;
                    this.touchAxisState = 1;
                    releaseVelocityTracker();
                }
            }
        }
        return false;
    }

    /**
     * Recomputes pageSize and thresholds, then places pages. E.g. width 400 at density 2.75:
     * snapThreshold max(32, 8) = 32 and flingThreshold clamp(60, 220, 4125) = 220 px/s, so
     * settleGesture treats speeds over 110 px/s as flings.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size;
        if (scrollOrientation == 0) {
            size = getWidth();
        } else {
            size = getHeight();
        }
        pageSize = size;
        float touchScale = this.touchScale;
        snapThreshold = Math.max(roundToInt(size * 0.08F / touchScale), 8);
        ArrayList visiblePages = this.visiblePages;
        int count = visiblePages.size();
        // With pageSize 400 and 3 pages this gives 800 in linear and circular mode alike.
        maxScroll = count <= 1 ? 0 : circularMode ? pageSize * 2 : (count - 1) * pageSize;
        int page = pageSize;
        float minVelocity = this.minSettleVelocity;
        if (page <= 0) {
            flingThreshold = minVelocity / touchScale;
        } else {
            flingThreshold = clamp(page * settleVelocityRatio / touchScale, minVelocity / touchScale, maxSettleVelocity);
            snapThreshold = Math.max(roundToInt(pageSize * 0.08F / touchScale), 8);
        }
        View[] slots = this.circularSlots;
        // During a resize only the displayed page is placed, and the scroll is held on it unless
        // an animation runs.
        if (sizeChanging) {
            // while resizing only the displayed page is laid out
            if (visiblePages.isEmpty()) {
                if (getScrollX() != 0 || getScrollY() != 0) {
                    scrollTo(0, 0);
                }
            } else if (visiblePages.size() == 1) {
                layoutSinglePage();
            } else if (circularMode) {
                int width = getWidth();
                int height = getHeight();
                View view = slots[1];
                if (view != null) {
                    if (scrollOrientation == 0) {
                        view.layout(width, 0, width * 2, height);
                    } else {
                        view.layout(0, height, width, height * 2);
                    }
                }
                if (!isScrollAnimating) {
                    snapToCircularCenter();
                }
            } else {
                int width = getWidth();
                int height = getHeight();
                View currentlyDisplayedView = getCurrentlyDisplayedView();
                if (scrollOrientation == 0) {
                    int pages = visiblePages.size();
                    for (int i = 0; i < pages; i++) {
                        View view = (FlexibleRelativeLayout) visiblePages.get(i);
                        if (view == currentlyDisplayedView) {
                            int start = i * width;
                            view.layout(start, 0, start + width, height);
                        }
                    }
                } else {
                    int pages = visiblePages.size();
                    for (int i = 0; i < pages; i++) {
                        View view = (FlexibleRelativeLayout) visiblePages.get(i);
                        if (view == currentlyDisplayedView) {
                            int start = i * height;
                            view.layout(0, start, width, start + height);
                        }
                    }
                }
                if (!isScrollAnimating) {
                    scrollToIndex(currentIndex);
                }
            }
            laidOutDuringSizeChange = true;
        } else {
            clearTransientStates();
            if (visiblePages.isEmpty()) {
                if (getScrollX() != 0 || getScrollY() != 0) {
                    scrollTo(0, 0);
                }
            } else if (visiblePages.size() == 1) {
                layoutSinglePage();
            } else if (circularMode) {
                // Slots sit at 0, pageSize and 2 * pageSize along the axis, matching maxScroll.
                int width = getWidth();
                int height = getHeight();
                View previous = slots[0];
                View current = slots[1];
                View next = slots[2];
                if (scrollOrientation == 0) {
                    if (previous != null) {
                        previous.layout(0, 0, width, height);
                    }
                    if (current != null) {
                        current.layout(width, 0, width * 2, height);
                    }
                    if (next != null) {
                        next.layout(width * 2, 0, width * 3, height);
                    }
                } else {
                    if (previous != null) {
                        previous.layout(0, 0, width, height);
                    }
                    if (current != null) {
                        current.layout(0, height, width, height * 2);
                    }
                    if (next != null) {
                        next.layout(0, height * 2, width, height * 3);
                    }
                }
                // pages outside the three slots are moved off screen
                int pages = visiblePages.size();
                for (int i = 0; i < pages; i++) {
                    View view = (FlexibleRelativeLayout) visiblePages.get(i);
                    if (view != previous && view != current && view != next) {
                        view.layout(-width, -height, 0, 0);
                    }
                }
                if (!isScrollAnimating) {
                    snapToCircularCenter();
                }
            } else {
                // Linear strip: page i starts at i * width or i * height.
                int width = getWidth();
                int height = getHeight();
                if (scrollOrientation == 0) {
                    int pages = visiblePages.size();
                    for (int i = 0; i < pages; i++) {
                        int start = i * width;
                        ((FlexibleRelativeLayout) visiblePages.get(i)).layout(start, 0, start + width, height);
                    }
                } else {
                    int pages = visiblePages.size();
                    for (int i = 0; i < pages; i++) {
                        int start = i * height;
                        ((FlexibleRelativeLayout) visiblePages.get(i)).layout(0, start, width, start + height);
                    }
                }
                if (!isScrollAnimating) {
                    scrollToIndex(currentIndex);
                }
            }
        }
        // Transforms are refreshed at the end so new sizes and offsets take effect at once.
        updatePageTransforms();
    }

    /**
     * Every page gets exactly the view's size whatever the spec modes, so each page fills one
     * screen of the strip. During a resize only the displayed page is measured; the others are
     * flagged transient once, tracked in transientViews.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        ArrayList visiblePages = this.visiblePages;
        if (sizeChanging) {
            View currentlyDisplayedView = getCurrentlyDisplayedView();
            int count = visiblePages.size();
            for (int i = 0; i < count; i++) {
                View view = (FlexibleRelativeLayout) visiblePages.get(i);
                HashSet set = transientViews;
                if (view == currentlyDisplayedView) {
                    view.measure(childWidthSpec, childHeightSpec);
                    if (set.remove(view)) {
                        view.setHasTransientState(false);
                    }
                } else if (set.add(view)) {
                    view.setHasTransientState(true);
                }
            }
            laidOutDuringSizeChange = true;
        } else {
            int count = visiblePages.size();
            for (int i = 0; i < count; i++) {
                ((FlexibleRelativeLayout) visiblePages.get(i)).measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Debounces resizes: the first size (old 0) is ignored, and each real change reposts
     * sizeChangeRunnable so it runs 100 ms after the last change; e.g. changes at 0, 50 and 120 ms
     * fire it at 220 ms.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw != 0 && oldh != 0 && (w != oldw || h != oldh)) {
            if (!sizeChanging) {
                sizeChanging = true;
                sizeChangePending = true;
            }
            ScrollerRunnable runnable = sizeChangeRunnable;
            removeCallbacks(runnable);
            postDelayed(runnable, 100L);
        }
    }

    /**
     * Drives paging once a gesture reaches this view. With at most one page or during a resize no
     * paging happens and false is returned. Non-move events feed the velocity tracker here and
     * moves are added in the move branch, so each event is counted once.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (interactionHost != null) {
            runGuarded(new MainThreadResultRunnable(this, 0, event));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && interactionHost != null) {
            runGuarded(new ScrollerRunnable(this, 3));
        }
        if (!sizeChangePending && !sizeChanging) {
            ArrayList visiblePages = this.visiblePages;
            if (visiblePages.size() > 1) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                VelocityTracker tracker = velocityTracker;
                if (tracker != null && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    tracker.addMovement(event);
                }
                int actionMasked = event.getActionMasked();
                ScrollerRunnable longPress = longPressRunnable;
                // Down restarts the gesture: a copy of the event is kept, the long-press timer
                // restarts and the scroller is aborted; only a linear targetIndex is committed,
                // after which finishScroll clears any circular target.
                if (actionMasked == 0) {
                    downX = event.getX();
                    downY = event.getY();
                    lastX = event.getX();
                    lastY = event.getY();
                    touchAxisState = 1;
                    isTouching = true;
                    longPressTriggered = false;
                    MotionEvent previousDown = downEvent;
                    if (previousDown != null) {
                        previousDown.recycle();
                    }
                    downEvent = MotionEvent.obtain(event);
                    removeCallbacks(longPress);
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    scroller.abortAnimation();
                    if (isScrollAnimating) {
                        int target = this.targetIndex;
                        if (target >= 0) {
                            currentIndex = target;
                        }
                        finishScroll();
                    }
                    // Asks ancestors not to intercept; with no parent the method still returns
                    // true below.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                } else {
                    if (actionMasked == 1) {
                        isTouching = false;
                        removeCallbacks(longPress);
                        // After a long press the up goes to touchController and no scrolling
                        // happens.
                        if (longPressTriggered) {
                            IslandTouchController controller = touchController;
                            if (controller != null) {
                                controller.onTouch(longPressTarget, event);
                            }
                            longPressTriggered = false;
                            MotionEvent down = downEvent;
                            if (down != null) {
                                down.recycle();
                            }
                            downEvent = null;
                            releaseVelocityTracker();
                            touchAxisState = 1;
                            return true;
                        }
                        // 1 = dragging, 2 = moving across the axis, 3 = tap
                        int axis = ResourceUtils.toZeroBased(touchAxisState);
                        int gesture;
                        // touchAxisState goes through ResourceUtils.toZeroBased; results 0, 1 and
                        // 2 give tap, drag and cross-axis, and anything else throws.
                        if (axis != 0) {
                            if (axis != 1) {
                                if (axis != 2) {
                                    throw new IllegalStateException("Unknown axis");
                                }
                                gesture = 2;
                            } else {
                                gesture = 1;
                            }
                        } else {
                            gesture = 3;
                        }
                        // Drag release: the velocity along the scroll axis, in pixels per second
                        // and capped at maxFlingVelocity, goes to settleGesture.
                        if (gesture == 1) {
                            MotionEvent down = downEvent;
                            if (down != null) {
                                down.recycle();
                            }
                            downEvent = null;
                            this.dragDirection = 0;
                            dragDistance = 0.0F;
                            VelocityTracker velocity = velocityTracker;
                            if (velocity != null) {
                                velocity.computeCurrentVelocity(1000, maxFlingVelocity);
                                settleGesture(scrollOrientation == 0 ? velocity.getXVelocity() : velocity.getYVelocity());
                            }
                            releaseVelocityTracker();
                            touchAxisState = 1;
                            return true;
                        }
                        // A cross-axis release goes to touchController as it is.
                        if (gesture == 2) {
                            IslandTouchController controller = touchController;
                            if (controller != null) {
                                controller.onTouch(longPressTarget, event);
                            }
                            MotionEvent down = downEvent;
                            if (down != null) {
                                down.recycle();
                            }
                            downEvent = null;
                            releaseVelocityTracker();
                            touchAxisState = 1;
                            return true;
                        }
                        if (gesture != 3) {
                            throw new IllegalStateException("Unknown enum value");
                        }
                        // Tap: the saved down and then this up are replayed to touchController,
                        // then the scroll settles back in case the finger moved it slightly.
                        MotionEvent down = downEvent;
                        if (down != null) {
                            IslandTouchController controller = touchController;
                            if (controller != null) {
                                controller.onTouch(longPressTarget, down);
                            }
                            IslandTouchController upController = touchController;
                            if (upController != null) {
                                upController.onTouch(longPressTarget, event);
                            }
                            down.recycle();
                            downEvent = null;
                        }
                        releaseVelocityTracker();
                        settleToCurrent();
                        touchAxisState = 1;
                        return true;
                    }
                    // Move: long-press moves go to touchController; otherwise the gesture is
                    // classified once and then scrolled directly.
                    if (actionMasked == 2) {
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        VelocityTracker moveTracker = velocityTracker;
                        if (moveTracker != null) {
                            moveTracker.addMovement(event);
                        }
                        if (longPressTriggered) {
                            IslandTouchController controller = touchController;
                            if (controller != null) {
                                controller.onTouch(longPressTarget, event);
                                return true;
                            }
                        } else {
                            if (touchAxisState == 1) {
                                float dx = Math.abs(event.getX() - downX);
                                float dy = Math.abs(event.getY() - downY);
                                int orientation = scrollOrientation;
                                float along = orientation == 0 ? dx : dy;
                                float across = orientation == 0 ? dy : dx;
                                // A drag cancels the long press and drops the saved down, since
                                // the gesture can no longer be a tap.
                                if (exceedsSlop(along, across)) {
                                    touchAxisState = 2;
                                    if (interactionHost != null) {
                                        runGuarded(new ScrollerRunnable(this, 7));
                                    }
                                    lastX = event.getX();
                                    lastY = event.getY();
                                    removeCallbacks(longPress);
                                    MotionEvent down = downEvent;
                                    if (down != null) {
                                        down.recycle();
                                    }
                                    downEvent = null;
                                } else if (exceedsSlop(across, along)) {
                                    touchAxisState = 3;
                                }
                            }
                            int axis = ResourceUtils.toZeroBased(touchAxisState);
                            int gesture;
                            if (axis != 0) {
                                if (axis != 1) {
                                    if (axis != 2) {
                                        throw new IllegalStateException("Unknown axis");
                                    }
                                    gesture = 2;
                                } else {
                                    gesture = 1;
                                }
                            } else {
                                gesture = 3;
                            }
                            if (gesture != 1) {
                                if (gesture == 2) {
                                    IslandTouchController controller = touchController;
                                    if (controller != null) {
                                        controller.onTouch(longPressTarget, event);
                                        return true;
                                    }
                                } else if (gesture != 3) {
                                    throw new IllegalStateException("Unknown enum value");
                                }
                            } else if (!isScrollAnimating && pageSize != 0) {
                                // Minimum drag before a direction locks: max(4 * density, 3.2) px,
                                // e.g. 11 px at density 2.75.
                                float minDrag = Math.max(this.density * 4.0F, 3.2F);
                                if (scrollOrientation == 0) {
                                    // delta is positive when the finger moves toward lower x,
                                    // which raises scrollX toward the next page.
                                    float delta = lastX - event.getX();
                                    lastX = event.getX();
                                    float total = dragDistance += delta;
                                    if (this.dragDirection == 0 && Math.abs(total) > minDrag) {
                                        int direction;
                                        if (dragDistance > 0.0F) {
                                            direction = 2;
                                        } else {
                                            direction = 1;
                                        }
                                        // The direction locks only if it can move: in circular
                                        // mode at any index, otherwise not past the first or last
                                        // page.
                                        if (circularMode || (direction != 1 || currentIndex > 0)
                                                && (direction != 2 || currentIndex < visiblePages.size() - 1)) {
                                            this.dragDirection = direction;
                                        }
                                    }
                                    int step;
                                    // Non-finite deltas fail this test and scroll nothing, which
                                    // keeps NaN away from roundToInt. Deltas that round to 0 are
                                    // dropped while lastX still advances.
                                    if (Math.abs(delta) <= Float.MAX_VALUE) {
                                        step = roundToInt(delta);
                                    } else {
                                        step = 0;
                                    }
                                    if (step != 0) {
                                        // The new offset is clamped to [0, maxScroll]; e.g.
                                        // scrollX 790, step 25 and maxScroll 800 give 800.
                                        int x = clampIndex(getScrollX() + step, maxScroll);
                                        if (x != getScrollX()) {
                                            scrollTo(x, 0);
                                            updatePageTransforms();
                                            return true;
                                        }
                                    }
                                } else {
                                    // Same as the horizontal branch, along y.
                                    float delta = lastY - event.getY();
                                    lastY = event.getY();
                                    float total = dragDistance += delta;
                                    if (this.dragDirection == 0 && Math.abs(total) > minDrag) {
                                        int direction;
                                        if (dragDistance > 0.0F) {
                                            direction = 2;
                                        } else {
                                            direction = 1;
                                        }
                                        if (circularMode || (direction != 1 || currentIndex > 0)
                                                && (direction != 2 || currentIndex < visiblePages.size() - 1)) {
                                            this.dragDirection = direction;
                                        }
                                    }
                                    int step;
                                    if (Math.abs(delta) <= Float.MAX_VALUE) {
                                        step = roundToInt(delta);
                                    } else {
                                        step = 0;
                                    }
                                    if (step != 0) {
                                        int y = clampIndex(getScrollY() + step, maxScroll);
                                        if (y != getScrollY()) {
                                            scrollTo(0, y);
                                            updatePageTransforms();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (actionMasked == 3) {
                        // Cancel: a locked drag direction is completed as a step, otherwise the
                        // scroll settles back; nothing is started if an animation already runs.
                        isTouching = false;
                        removeCallbacks(longPress);
                        longPressTriggered = false;
                        MotionEvent down = downEvent;
                        if (down != null) {
                            down.recycle();
                        }
                        downEvent = null;
                        int direction = this.dragDirection;
                        if (direction != 0 && !isScrollAnimating) {
                            stepInDirection(direction);
                        } else if (!isScrollAnimating) {
                            settleToCurrent();
                        }
                        this.dragDirection = 0;
                        dragDistance = 0.0F;
                        releaseVelocityTracker();
                        touchAxisState = 1;
                    }
                }
                // Every event is consumed while paging is possible.
                return true;
            }
        }
        return false;
    }

    /**
     * Children added after inflation are registered under their position or their child index and
     * the lists rebuilt; a view already tracked is ignored.
     */
    @Override
    public final void onViewAdded(View view) {
        super.onViewAdded(view);
        if (inflated && view != null) {
            ArrayList allChildren = this.allChildren;
            if (!allChildren.contains(view)) {
                allChildren.add(view);
                viewsByPosition.put(view instanceof FlexibleRelativeLayout ? ((FlexibleRelativeLayout) view).getThePosition()
                        : allChildren.size() - 1, view);
                refreshVisiblePages();
                if (view.getVisibility() != View.GONE) {
                    int score = priorityScore(view);
                    if (score > highestVisiblePriority) {
                        highestVisiblePriority = score;
                    }
                }
            }
        }
    }

    /**
     * The host hook sees the view first. Its scale and alpha are restored so it leaves without the
     * page transform, its transient flag is balanced, it stops being resident, and it leaves
     * allChildren and, through MatchPredicate, viewsByPosition before the lists are rebuilt.
     */
    @Override
    public final void onViewRemoved(View view) {
        if (interactionHost != null) {
            runGuarded(new DeferredViewTask(this, 29, view));
        }
        super.onViewRemoved(view);
        if (view != null) {
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
            view.setAlpha(1.0F);
            if (transientViews.remove(view)) {
                view.setHasTransientState(false);
            }
            if (findPositionOf(view) == residentPosition) {
                residentPosition = -1;
            }
            if (visiblePages.contains(view) && priorityScore(view) >= highestVisiblePriority) {
                recomputeHighestPriority();
            }
            allChildren.remove(view);
            viewsByPosition.entrySet().removeIf(new MatchPredicate(view, 2));
            refreshVisiblePages();
        }
    }

    /**
     * Fills the view with the only page at full scale and opacity and puts the scroll at 0.
     */
    public final void layoutSinglePage() {
        ArrayList visiblePages = this.visiblePages;
        ((FlexibleRelativeLayout) visiblePages.get(0)).layout(0, 0, getWidth(), getHeight());
        View view = (FlexibleRelativeLayout) visiblePages.get(0);
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setAlpha(1.0F);
        if (getScrollX() == 0 && getScrollY() == 0) {
            return;
        }
        scrollTo(0, 0);
    }

    /**
     * A move counts along an axis once it passes 40 % of the touch slop and beats the other axis
     * by 30 %. E.g. slop 24 px: dx 12 and dy 8 pass (12 > 9.6 and 12 > 10.4), while dx 12 and dy
     * 10 pass neither way and stay undecided.
     */
    public final boolean exceedsSlop(float along, float across) {
        return along > touchSlop * 0.4F / touchScale && along > across * 1.3F;
    }

    /**
     * Jumps to a page's linear offset with the index clamped, e.g. index 5 with 3 pages and
     * pageSize 400 gives 800. Without room to scroll it resets the scroll to 0.
     */
    public final void scrollToIndex(int index) {
        ArrayList visiblePages = this.visiblePages;
        if (visiblePages.size() > 1 && pageSize != 0) {
            int offset = clampIndex(index, visiblePages.size() - 1) * pageSize;
            if (scrollOrientation == 0) {
                if (getScrollX() != offset) {
                    scrollTo(offset, 0);
                }
            } else if (getScrollY() != offset) {
                scrollTo(0, offset);
            }
            updatePageTransforms();
            return;
        }
        scrollTo(0, 0);
    }

    @Override
    public final void requestLayout() {
        int marker = NotchConstants.DEFAULT_MODE;
        super.requestLayout();
    }

    public final void setChildVisibilityChangedListener(ChildVisibilityChangedListener listener) {}

    /**
     * refreshVisiblePages rebuilds the slots when turning on and requests layout; the slots are
     * read only while circularMode is true.
     */
    public final void setCircularMode(boolean circular) {
        if (circularMode != circular) {
            circularMode = circular;
            refreshVisiblePages();
        }
    }

    /**
     * A non-null host turns on every guarded hook call; null turns them off.
     */
    public void setInteractionHost(NotifController host) {
        this.interactionHost = host;
    }

    /**
     * null makes the next Notification decision read the preferences again.
     */
    public void setMultipleNotchCache(Boolean cache) {
        this.multipleNotchCache = cache;
    }

    /**
     * requestLayout makes onLayout recompute pageSize and maxScroll along the new axis.
     */
    public final void setScrollOrientation(int orientation) {
        if (scrollOrientation != orientation) {
            scrollOrientation = orientation;
            requestLayout();
        }
    }

    /**
     * Turns a release velocity into a step. A speed above half of flingThreshold flings: positive
     * velocity, a finger moving toward higher coordinates, goes to the previous page and negative
     * to the next. A slower release steps when the offset from the page's rest position exceeds
     * the small dead zone, else stays.
     */
    public final void settleGesture(float velocity) {
        if (interactionHost != null) {
            runGuarded(new ScrollerRunnable(this, 7));
        }
        ArrayList visiblePages = this.visiblePages;
        if (visiblePages.size() > 1) {
            int size = visiblePages.size();
            int direction;
            if (pageSize != 0 && size > 1) {
                float speed = Math.abs(velocity);
                float halfThreshold = flingThreshold * 0.5F;
                float touchScale = this.touchScale;
                if (speed > halfThreshold / touchScale) {
                    if (velocity > 0.0F) {
                        direction = 1;
                    } else {
                        direction = 2;
                    }
                } else {
                    // Rest position is pageSize in circular mode and currentIndex * pageSize
                    // otherwise. E.g. pageSize 400, index 1 and scrollX 430 give offset 30, beyond
                    // the dead zone min(snapThreshold, 8), so it steps to next.
                    int offset = (scrollOrientation == 0 ? getScrollX() : getScrollY())
                            - (circularMode ? pageSize : currentIndex * pageSize);
                    int min = Math.min(snapThreshold, Math.max(roundToInt(8.0F / touchScale), 4));
                    if (offset <= min) {
                        if (offset < -min) {
                            direction = 1;
                        } else {
                            direction = 0;
                        }
                    } else {
                        direction = 2;
                    }
                }
            } else {
                direction = 0;
            }
            if (direction != 0) {
                // Linear mode cannot step past an end, so it settles instead.
                if (!circularMode && (direction == 1 && currentIndex <= 0 || direction == 2 && currentIndex >= visiblePages.size() - 1)) {
                    settleToCurrent();
                    return;
                }
                stepInDirection(direction);
                return;
            }
            // No step while an animation is already running: leave it to finish.
            if (!isScrollAnimating) {
                settleToCurrent();
            }
        }
    }

    /**
     * Before the user unlocks the device only device-protected storage is readable, so the
     * preferences file time_pref_key is opened there; the first result is cached for the life of
     * the view, even after unlock.
     */
    public final SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = getContext();
            UserManager userManager = context.getSystemService(UserManager.class);
            preferences = (userManager == null || !userManager.isUserUnlocked()
                    ? context.createDeviceProtectedStorageContext() : context).getSharedPreferences("time_pref_key", 0);
        }
        return preferences;
    }

    /**
     * Maps each registered position to its page's index, skipping views not listed. E.g. {10: A,
     * 20: B that is GONE, 30: C} gives {10: 0, 30: 1}.
     */
    public final void rebuildIndexMap() {
        HashMap indexByPosition = this.indexByPosition;
        indexByPosition.clear();
        for (Map.Entry entry : (Set<Map.Entry>) viewsByPosition.entrySet()) {
            int position = ((Number) entry.getKey()).intValue();
            int index = visiblePages.indexOf(entry.getValue());
            if (index >= 0) {
                indexByPosition.put(position, index);
            }
        }
    }

    /**
     * Recycles and drops the tracker; does nothing when none exists.
     */
    public final void releaseVelocityTracker() {
        VelocityTracker tracker = velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        velocityTracker = null;
    }

    /**
     * Rebuilds visiblePages from allChildren, keeping the current page when it survives, else
     * clamping the old index. E.g. [A, B, C] with C current: if B turns GONE it gives [A, C] with
     * index 1; if C does, [A, B] with index 1, now B. The listener is notified whenever a page
     * remains, even if nothing changed; then indices, resident and transforms are refreshed and a
     * layout requested.
     */
    public final void refreshVisiblePages() {
        ArrayList visiblePages;
        new HashSet<>(visiblePages = this.visiblePages);
        FlexibleRelativeLayout currentPageView = getCurrentPageView();
        int previousIndex = currentIndex;
        visiblePages.clear();
        Set priorities = this.visiblePriorities;
        priorities.clear();
        ArrayList allChildren = this.allChildren;
        int size = allChildren.size();
        for (int i = 0; i < size; i++) {
            View view = (View) allChildren.get(i);
            if (view.getVisibility() != View.GONE && view instanceof FlexibleRelativeLayout) {
                FlexibleRelativeLayout layout = (FlexibleRelativeLayout) view;
                visiblePages.add(layout);
                priorities.add(layout.getThePriority());
            }
        }
        recomputeHighestPriority();
        int visibleCount = visiblePages.size();
        // No pages: all scroll state goes back to the start.
        if (visibleCount == 0) {
            resetScrollState();
            currentIndex = 0;
        } else if (visibleCount != 1) {
            currentIndex = currentPageView != null && visiblePages.contains(currentPageView)
                    ? visiblePages.indexOf(currentPageView) : clampIndex(previousIndex, visibleCount - 1);
            if (circularMode) {
                updateCircularSlots();
            }
            int current = currentIndex;
            if (current < visibleCount) {
                PageChangeListener listener = pageChangeListener;
                if (listener != null) {
                    listener.onPageChanged((View) visiblePages.get(current), current);
                }
            }
        } else {
            resetScrollState();
            currentIndex = 0;
            PageChangeListener listener = pageChangeListener;
            if (listener != null) {
                listener.onPageChanged((View) visiblePages.get(0), 0);
            }
        }
        rebuildIndexMap();
        validateResidentPosition();
        lastAppliedScroll = -1;
        requestLayout();
    }

    /**
     * Restores full scale and opacity on every visible page and forces the next transform pass.
     */
    public final void resetPageTransforms() {
        ArrayList visiblePages = this.visiblePages;
        int size = visiblePages.size();
        for (int i = 0; i < size; i++) {
            View view = (FlexibleRelativeLayout) visiblePages.get(i);
            if (view.getScaleX() == 1.0F && view.getScaleY() == 1.0F && view.getAlpha() == 1.0F) {
                continue;
            }
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
            view.setAlpha(1.0F);
        }
        lastAppliedScroll = -1;
    }

    /**
     * Same for the page at currentIndex only.
     */
    public final void resetCurrentPageTransform() {
        View currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.setScaleX(1.0F);
            currentPageView.setScaleY(1.0F);
            currentPageView.setAlpha(1.0F);
        }
        lastAppliedScroll = -1;
    }

    /**
     * Drops all scroll, step, touch and resident state, empties the slots and restores transforms;
     * the page-list rebuilds call it when at most one page is left.
     */
    public final void resetScrollState() {
        scroller.abortAnimation();
        isScrollAnimating = false;
        isTouching = false;
        touchAxisState = 1;
        stepDirection = 0;
        remainingSteps = 0;
        targetIndex = -1;
        circularTarget = -1;
        residentPosition = -1;
        scrollTo(0, 0);
        View[] slots = this.circularSlots;
        slots[0] = null;
        slots[1] = null;
        slots[2] = null;
        resetPageTransforms();
        recomputeHighestPriority();
    }
}
