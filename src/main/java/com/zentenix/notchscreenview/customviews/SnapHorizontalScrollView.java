package com.zentenix.notchscreenview.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.notch.DispatchRunnable;
import app.notch.MultiTaskRunnable;
import app.notch.AnimatorListener;
import app.notch.CapacityListener;
import app.notch.PageSnapRunnable;
import app.notch.PageLayoutListener;
import app.notch.ClonePageView;
import app.notch.OnPageChangedListener;
import app.notch.TimeSource;

/**
 * Snaps between pages of a horizontal {@code LinearLayout} wrapped in a {@code HorizontalScrollView},
 * with wrap-around at both ends and automatic page advancement.
 *
 * <p>
 * The ScrollView contains a single LinearLayout whose children are the pages.
 * The first and last children are not counted as pages, and views of type
 * {@link ClonePageView} are skipped as well.
 */
public final class SnapHorizontalScrollView extends HorizontalScrollView {
    /** The default page index. */
    public static final int INITIAL_PAGE = 0;

    /** Only consider horizontal drag when delta-X exceeds this threshold (in pixels). */
    public final int touchSlop;

    /** Default page delay in ms. */
    public long pageDelay = 3000L;

    /** Interpolator used for programmatic scroll animations. */
    public final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);

    /** Running scroll animation, kept so it can be cancelled. */
    public ObjectAnimator scrollAnimator;

    /** The page kept while the host screen is paused, restored on resume. */
    public int savedPage;
    /** Cached count of direct children in the inner LinearLayout. */
    public int childCount;
    /** The index of the currently visible page. */
    public int currentPage;
    /** Callback removed when the view is detached. */
    public final DispatchRunnable pendingRunnable = new DispatchRunnable(this, 5);

    /** Set once the children have been sized on the first layout. */
    public boolean childrenInitialized;
    /** When false, the auto-advance callback is not re-posted after a touch. */
    public boolean autoAdvance;
    public boolean pendingSnap;
    public boolean pendingRelayout;

    /**
     * Tracks whether a wrap-around animation is in progress. Prevents re-entrant
     * wrapping logic while it runs.
     */
    public boolean wrapping;
    public boolean loopEnabled;
    public boolean layoutSettled;

    /** Whether the user is currently in a horizontal-drag gesture. */
    public boolean dragging;
    /** The horizontal X position where the current touch gesture started. */
    public float touchDownX;
    /**
     * The progress fraction (0..1) that was active when touch-down occurred.
     * Used to compute the remaining fraction of the page delay when the user lifts their finger.
     */
    public float dragStartProgress;
    /**
     * Optional progress-dot indicator that mirrors the current page.
     */
    public ProgressDotIndicator dotIndicator;
    /**
     * View at the head of the content, invalidated when wrapping backwards past the first page.
     */
    public ClonePageView leadingView;
    /**
     * View at the tail of the content, invalidated when wrapping forwards past the last page.
     */
    public ClonePageView trailingView;
    /**
     * Pending runnable posted after a touch ends, delayed by the remaining page delay.
     */
    public final MultiTaskRunnable autoAdvanceRunnable = new MultiTaskRunnable(this, 29);

    public SnapHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Scaled per device density. Horizontal movement at or below this many pixels is not
        // treated as a drag in onInterceptTouchEvent.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageChanged(OnPageChangedListener listener) {
    }

    /** Returns the currently visible page index. */

    public int getCurrentPage() {
        return currentPage;
    }

    /** Returns the inner LinearLayout that holds all page views as direct children. */
    public LinearLayout getContentLayout() {
        // Only the first direct child is considered. Any other layout returns null, which callers
        // treat as having no pages.
        if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
            return (LinearLayout) getChildAt(0);
        }
        return null;
    }

    /**
     * Animates the horizontal scroll of this ScrollView to {@code targetScrollX} using
     * a decelerate interpolator.
     * <p>
     * Any in-progress animation is cancelled first. The animation is kept
     * so that it can be cancelled in {@link #onDetachedFromWindow()}.
     *
     * @param targetScrollX target horizontal scroll position in pixels
     * @param onEnd         optional callback invoked when the animation completes (used for wrap-throughs)
     */
    public void animateScrollTo(int targetScrollX, Runnable onEnd) {
        // Cancelling first keeps two animators from driving scrollX at the same time.
        if (scrollAnimator != null) scrollAnimator.cancel();

        // The "scrollX" property is set through setScrollX on each frame.
        ObjectAnimator anim = ObjectAnimator.ofInt(
                this, "scrollX", getScrollX(), targetScrollX);
        // The duration is a fixed 400 ms, whatever the distance to scroll.
        anim.setDuration(400);
        anim.setInterpolator(interpolator);
        if (onEnd != null) {
            anim.addListener(new AnimatorListener(onEnd));
        }
        anim.start();
        scrollAnimator = anim;
    }

    /**
     * Counts visible page views in the inner LinearLayout, skipping the first and
     * last children and any {@link ClonePageView}.
     *
     * @return the number of real pages
     */
    public int getPageCount() {
        LinearLayout contentLayout = getContentLayout();
        // Two or fewer children means only the leading and trailing slots exist, so there are no
        // pages.
        if (contentLayout == null || contentLayout.getChildCount() <= 2) return 0;

        int count = 0;
        for (int i = 1; i < contentLayout.getChildCount() - 1; i++) {
            View child = contentLayout.getChildAt(i);
            // Hidden children are not counted. onLayout makes every child VISIBLE on the first
            // layout.
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ClonePageView) continue;
            count++;
        }
        return count;
    }

    /**
     * Animates the scroll position so the given page fills the viewport.
     * <p>
     * Going past the last page wraps to the first one (and vice-versa).
     * If the view has no width or no pages yet, the call is retried later.
     *
     * @param page the desired page index (0-based)
     */
    public void snapToPage(int page) {
        int w = getWidth();
        int count = getPageCount();
        // Posts itself again each time until the view has a width and at least one page.
        if (w == 0 || count == 0) {
            post(new PageSnapRunnable(this, page, 0));
            return;
        }
        // While a wrap animation runs, further snaps are ignored. ACTION_DOWN and detach clear the
        // flag.
        if (wrapping) return;
        if (page >= 0 && page < count) {
            currentPage = page;
            // Child 0 is the leading slot, so page p starts at (p + 1) * w. For example, w = 1080
            // and page 2 give 3240.
            animateScrollTo((page + 1) * w, null);
            updateIndicator();
        } else if (page >= count) {
            wrapping = true;
            // The indicator moves to the destination page before the scroll starts. The scroll
            // goes to the trailing child after the last page: count = 3 and w = 1080 give 4320.
            currentPage = 0;
            updateIndicator();
            if (trailingView != null) trailingView.invalidate();
            animateScrollTo((count + 1) * w, new PageSnapRunnable(this, w, 1));
        } else {
            wrapping = true;
            // Scrolls to x = 0, the leading child in front of page 0, while the indicator already
            // shows the last page.
            currentPage = count - 1;
            updateIndicator();
            if (leadingView != null) leadingView.invalidate();
            animateScrollTo(0, new CapacityListener(this, count, w, 1));
        }
    }

    /** Updates the external progress-dot indicator to reflect the current page. */
    public void updateIndicator() {
        // The dot duration comes from currentPage, so currentPage must be assigned before this is
        // called.
        if (dotIndicator != null) dotIndicator.animateToDot(currentPage, getCurrentPageDelay());
    }

    /**
     * Captures the initial touch position and cancels any running animations so
     * that touch interactions take immediate priority.
     */
    public void beginTouch(MotionEvent ev) {
        // Called on ACTION_DOWN from both onInterceptTouchEvent and onTouchEvent, so it can run
        // twice in one gesture.
        touchDownX = ev.getX();
        if (scrollAnimator != null) scrollAnimator.cancel();
        removeCallbacks(autoAdvanceRunnable);
        if (dotIndicator != null
                && dotIndicator.running
                && !dotIndicator.dotCompleted) {
            // dotCompleted marks the progress as paused by touch. Touch-up clears it and resumes
            // the animator, and the flag stops a second pause.
            dotIndicator.dotCompleted = true;
            if (dotIndicator.progressAnimator != null)
                dotIndicator.progressAnimator.pause();
        }
        if (dotIndicator != null) {
            // The fraction of the dot already elapsed. Touch-up waits delay * (1 - fraction): 3000
            // ms at 0.4 leaves 1800 ms.
            dragStartProgress = dotIndicator.getCurrentDotProgress();
        } else {
            dragStartProgress = 0;
        }
    }

    /**
     * Returns the delay in milliseconds for the <b>current</b> page.
     * <p>
     * Walks the content LinearLayout's children, skipping {@link ClonePageView}s,
     * until it reaches the current page. That view is then queried via
     * {@link #maxDelayOf}.
     *
     * @return the page's own delay plus 800 ms, at least {@link #pageDelay}; or {@link #pageDelay} if the page reports none
     */
    public long getCurrentPageDelay() {
        long videoDuration = 0;
        LinearLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            int childIdx = 0;
            boolean found = false;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View v = contentLayout.getChildAt(i);
                if (v instanceof ClonePageView) continue;
                if (childIdx == currentPage) {
                    videoDuration = maxDelayOf(v);
                    found = true;
                    break;
                }
                childIdx++;
            }
            if (!found) {
                videoDuration = 0;
            }
        }
        // The page's own time gets 800 ms added and never drops below pageDelay. With pageDelay
        // 3000, 5000 gives 5800 and 1000 gives 3000.
        if (videoDuration > 0) {
            return Math.max(pageDelay, videoDuration + 800);
        }
        return pageDelay;
    }

    /**
     * Recursively walks a View tree and returns the maximum time
     * found from any {@link TimeSource}.
     *
     * @param root the root of the subtree to query
     * @return the longest time in milliseconds found in the subtree
     */
    public static long maxDelayOf(View root) {
        // A TimeSource's value is returned as is, and its own children are not searched.
        if (root instanceof TimeSource) {
            return ((TimeSource) root).getTimeMillis();
        }
        if (!(root instanceof ViewGroup)) {
            return 0;
        }
        long max = 0;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            max = Math.max(max, maxDelayOf(group.getChildAt(i)));
        }
        return max;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation and posted callbacks so nothing runs against a detached view.
        // Auto-advance stays off until it is enabled again.
        if (scrollAnimator != null) scrollAnimator.cancel();
        autoAdvance = false;
        removeCallbacks(autoAdvanceRunnable);
        removeCallbacks(pendingRunnable);
        // Clearing these flags lets a re-attached view snap again. A stuck wrapping flag would
        // make snapToPage ignore every call.
        wrapping = false;
        pendingSnap = false;
        if (dotIndicator != null) {
            dotIndicator.cancelAnimation();
            dotIndicator.running = false;
            dotIndicator.dotCompleted = false;
            dotIndicator.currentDot = 0;
            dotIndicator.currentDotProgress = 0f;
            dotIndicator.invalidate();

            // The completion listener is dropped so the indicator holds no reference back after
            // detach.
            dotIndicator.setOnDotCompleted(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture may interrupt a wrap animation, which beginTouch cancels, so
                    // wrapping is cleared here.
                    dragging = false;
                    wrapping = false;
                    beginTouch(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Taps and small moves stay with the children. The gesture is only taken over
                    // once movement passes the slop.
                    if (Math.abs(ev.getX() - touchDownX) <= touchSlop) return false;
                    dragging = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap with no drag resumes the dot and reposts auto-advance for the time
                    // left on the current page.
                    if (!dragging) {
                        if (dotIndicator != null && dotIndicator.dotCompleted) {
                            dotIndicator.dotCompleted = false;
                            if (dotIndicator.progressAnimator != null) {
                                dotIndicator.progressAnimator.resume();
                            }
                        }
                        long delay = (long) ((getCurrentPageDelay() * (1f - dragStartProgress)));
                        if (autoAdvance) {
                            removeCallbacks(autoAdvanceRunnable);
                            postDelayed(autoAdvanceRunnable, delay);
                        }
                        return false;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // Runs once, on the first layout with a positive width. Later size changes do not resize
        // the children.
        if (width <= 0 || childrenInitialized) return;
        childrenInitialized = true;

        LinearLayout contentLayout = getContentLayout();
        if (contentLayout == null || contentLayout.getChildCount() == 0) return;

        childCount = contentLayout.getChildCount();

        // Ensure every child is VISIBLE and matches the viewport width
        for (int i = 0; i < childCount; i++) {
            View child = contentLayout.getChildAt(i);
            // Forcing VISIBLE means getPageCount counts every inner non-clone child.
            child.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp;
            ViewGroup.LayoutParams mlp = child.getLayoutParams();
            if (mlp instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams) mlp;
            } else {
                // Parameters that are not LinearLayout parameters are replaced, using full height.
                lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Each child must be exactly one viewport wide, with no weight, for the (page + 1) *
            // width scroll positions to line up.
            lp.width = width;
            lp.weight = 0;
            child.setLayoutParams(lp);
        }
        // Registered only once, because this block runs once.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutListener(this, contentLayout, width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginTouch(ev);
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    super.onTouchEvent(ev);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dragDeltaX = touchDownX - ev.getX();
                    long delay;

                    // A drag shorter than a quarter of the width snaps back. With a width of 1080,
                    // that is under 270 px.
                    if (Math.abs(dragDeltaX) < getWidth() * 0.25f) {
                        animateScrollTo((currentPage + 1) * getWidth(), null);
                        if (dotIndicator != null && dotIndicator.dotCompleted) {
                            dotIndicator.dotCompleted = false;
                            if (dotIndicator.progressAnimator != null) {
                                dotIndicator.progressAnimator.resume();
                            }
                        }
                        // Snapping back keeps the current page, so only the time left on its dot
                        // is waited.
                        delay = (long) ((getCurrentPageDelay() * (1f - dragStartProgress)));
                    } else {
                        // A positive delta means the finger moved left, which goes to the next
                        // page. Targets outside the range wrap inside snapToPage.
                        int targetPage = currentPage + (dragDeltaX > 0 ? 1 : -1);
                        snapToPage(targetPage);
                        // snapToPage has already updated currentPage, so the full delay of the new
                        // page is used.
                        delay = getCurrentPageDelay();
                    }
                    // Re-enable auto-advance
                    if (autoAdvance) {
                        removeCallbacks(autoAdvanceRunnable);
                        postDelayed(autoAdvanceRunnable, delay);
                        return true;
                    }
                    return true;
            }
            return super.onTouchEvent(ev);
        } catch (Exception ignored) {
        }
        // If handling throws, the event is still reported as consumed.
        return true;
    }
}
