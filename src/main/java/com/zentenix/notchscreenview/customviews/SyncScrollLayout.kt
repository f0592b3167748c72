/*
 * Stacks a header view above a RecyclerView and slides both upward together by one shared header
 * offset, so the header collapses as the list scrolls up and expands as it returns to the top.
 * onMeasure and onLayout place the list directly below the header, and updateTranslations applies
 * the offset as the same negative translationY to both views. Scroll input reaches the offset in
 * two ways: nested scrolling reported by the RecyclerView, and direct drags that begin on the
 * header, which this layout intercepts. Flings run through an OverScroller on animation frames and
 * hand leftover velocity to the list once the header reaches a limit. An offset left above the
 * current limit is eased back by a ValueAnimator, and attach() must bind both children first,
 * which attachViews does once two children exist.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper

/**
 * The header offset always lives in 0..getEffectiveMaxOffset(); every path that changes it follows
 * up with updateTranslations and, in most cases, updateEdgeFlags.
 */
class SyncScrollLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), NestedScrollingParent3 {

    /**
     * Snapshot used by saveAnchorAndScheduleRestore and restoreAnchor to put the list and header
     * back after a content change; firstVisibleItemId is set only when the adapter reports stable
     * ids.
     */
    data class SurfacePosition(
        val headerOffset: Int,
        val firstVisibleItemId: Long?,
        val firstVisibleAdapterPosition: Int,
        val firstVisibleItemTop: Int
    )

    /**
     * DRAGGING comes from this view's own touch handling or from a nested touch scroll, FLINGING
     * lasts while flingRunnable runs, and SETTLING lasts while animateHeaderOffset runs. Several
     * paths return to IDLE only if the state is still the one they set, so they do not overwrite a
     * newer gesture's state.
     */
    enum class ScrollState { IDLE, DRAGGING, FLINGING, SETTLING }

    /**
     * Part of the header that stays on screen when fully collapsed. The setter recomputes
     * scrollRange and drops the cached limit: header 300 px with this at 80 gives a scrollRange of
     * 220.
     */
    var minHeaderVisibleHeight: Int = 0
        set(value) {
            field = value
            updateScrollRange()
            resetCachedMaxOffset()
        }

    private var header: View? = null
    private var recyclerView: RecyclerView? = null
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Pixels by which header and list are currently pushed up; 0 means fully expanded.
     */
    private var headerOffset: Int = 0
    /**
     * Last known header height, refreshed by onLayout, the header layout listener and
     * setHeaderHeight; computeMaxOffset and computeCollapsedOffset read it.
     */
    private var headerHeight: Int = 0
    /**
     * Largest possible offset, which is header height minus minHeaderVisibleHeight, never below 0.
     */
    private var scrollRange: Int = 0
    private val nestedScrollHelper = NestedScrollingParentHelper(this)
    private val scroller = OverScroller(context)
    private var state = ScrollState.IDLE
    /**
     * Result of computeMaxOffset, with -1 meaning stale. Any list scroll, size change or
     * nested-scroll stop resets it, so the next getEffectiveMaxOffset call recomputes it.
     */
    private var cachedMaxOffset: Int = -1
    var scrollEnabled: Boolean = true
    /**
     * When true, the header collapses only as far as needed to bring short list content fully on
     * screen (see computeMaxOffset); when false, it may always collapse by the full scrollRange.
     */
    var collapseOnlyWhenListScrollable: Boolean = true
    private var attached = false
    /**
     * Y at ACTION_DOWN; the touch-slop check in onInterceptTouchEvent measures from here, not from
     * lastY.
     */
    private var downY: Float = 0f
    private var dragging: Boolean = false
    /**
     * Set on ACTION_DOWN when the touch lands on the translated header; only such gestures are
     * intercepted.
     */
    private var touchInHeader: Boolean = false
    private var lastY: Float = 0f
    /**
     * Pointer whose Y drives dragging; onPointerUp and ACTION_POINTER_DOWN switch it between
     * fingers.
     */
    private var activePointerId: Int = MotionEvent.INVALID_POINTER_ID
    private var velocityTracker: VelocityTracker? = null
    private var settleAnimator: ValueAnimator? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

    /**
     * These two mirror isHeaderCollapsed and isHeaderExpanded as of the last updateEdgeFlags call.
     */
    private var headerCollapsed = false
    private var headerExpanded = true

    /**
     * Assigning minHeaderVisibleHeight here runs its setter. Before attach the header is null, so
     * scrollRange is derived from headerHeight 0 and coerced to 0 until the first layout.
     */
    init {
        if (!isInEditMode && attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.SyncScrollLayout, defStyleAttr, 0)
            try {
                minHeaderVisibleHeight = ta.getDimensionPixelSize(R.styleable.SyncScrollLayout_minHeaderVisibleHeight, 0)
                scrollEnabled = ta.getBoolean(R.styleable.SyncScrollLayout_scrollEnabled, true)
                collapseOnlyWhenListScrollable = ta.getBoolean(R.styleable.SyncScrollLayout_collapseOnlyWhenListScrollable, true)
            } finally {
                ta.recycle()
            }
        }
    }

    /**
     * Binds the two children once. A second call throws IllegalStateException, and a view that
     * isn't a direct child throws IllegalArgumentException. Overscroll effects are turned off on
     * the list so edge pulls don't compete with the header. Nested scrolling is turned on so the
     * list reports its scrolls to this parent.
     */
    fun attach(header: View, recyclerView: RecyclerView) {
        if (isInEditMode) return
        if (attached) error("SyncScrollLayout: attach() can only be called once")

        require(header.parent === this) { "Header must be a direct child of SyncScrollLayout" }
        require(recyclerView.parent === this) { "RecyclerView must be a direct child of SyncScrollLayout" }

        this.header = header
        this.recyclerView = recyclerView
        attached = true

        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.isNestedScrollingEnabled = true

        // Padding is captured before clipToPadding changes, and only once, so later padding edits
        // on the list don't change computeListHeight or computeMaxOffset.
        captureListPadding(recyclerView)

        recyclerView.clipToPadding = false
        addHeaderLayoutListener()
        requestLayout()
    }

    /**
     * Acts only in collapseOnlyWhenListScrollable mode. It snaps an offset that exceeds the
     * current limit down to it without animation, unlike settleOverscroll.
     */
    fun clampHeaderOffset() {
        if (collapseOnlyWhenListScrollable && headerOffset > 0) {
            val max = getEffectiveMaxOffset()
            if (headerOffset > max) {
                headerOffset = max
                updateTranslations()
                updateEdgeFlags()
            }
        }
    }

    /**
     * Reads the first visible row's adapter position and pixel top, plus its id when ids are
     * stable. With no LinearLayoutManager or adapter the row fields stay 0. When no row is
     * visible, the position is NO_POSITION (-1), which restoreAnchor clamps up to 0.
     */
    private fun captureAnchor(): SurfacePosition {
        val rv = recyclerView
        val lm = rv?.layoutManager as? LinearLayoutManager
        var firstPos = 0
        var firstTop = 0

        if (lm != null && rv?.adapter != null) {
            firstPos = lm.findFirstVisibleItemPosition()
            if (firstPos != RecyclerView.NO_POSITION) {
                val child = lm.findViewByPosition(firstPos)
                firstTop = child?.top ?: 0
                val itemId = if (rv.adapter!!.hasStableIds() && firstPos < rv.adapter!!.itemCount) {
                    rv.adapter!!.getItemId(firstPos)
                } else null
                return SurfacePosition(headerOffset, itemId, firstPos, firstTop)
            }
        }
        return SurfacePosition(headerOffset, null, firstPos, firstTop)
    }

    /**
     * Consumes pendingAnchor exactly once. Finding a stable id means a linear scan over every
     * adapter item. When the id is gone, or ids aren't stable, it uses the saved position clamped
     * into range: saved 12 with 5 items scrolls to 4, and with 0 items -1 is lifted to 0. The
     * saved pixel top is passed as the offset so the row sits where it was.
     */
    private fun restoreAnchor() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter ?: return
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val anchor = pendingAnchor ?: return
        pendingAnchor = null

        // Prefer the stable item id, fall back to the adapter position.
        val itemId = anchor.firstVisibleItemId
        if (itemId != null && adapter.hasStableIds()) {
            val count = adapter.itemCount
            var foundPosition = RecyclerView.NO_POSITION
            for (pos in 0 until count) {
                if (adapter.getItemId(pos) == itemId) {
                    foundPosition = pos
                    break
                }
            }
            if (foundPosition != RecyclerView.NO_POSITION) {
                lm.scrollToPositionWithOffset(foundPosition, anchor.firstVisibleItemTop)
                headerOffset = anchor.headerOffset.coerceIn(0, getEffectiveMaxOffset())
            } else {
                // fall back to position-based restore
                lm.scrollToPositionWithOffset(anchor.firstVisibleAdapterPosition.coerceAtMost(adapter.itemCount - 1).coerceAtLeast(0), anchor.firstVisibleItemTop)
                headerOffset = anchor.headerOffset.coerceIn(0, getEffectiveMaxOffset())
            }
        } else {
            lm.scrollToPositionWithOffset(anchor.firstVisibleAdapterPosition.coerceAtMost(adapter.itemCount - 1).coerceAtLeast(0), anchor.firstVisibleItemTop)
            headerOffset = anchor.headerOffset.coerceIn(0, getEffectiveMaxOffset())
        }

        // The offset is clamped again and then applied to both views, since nothing before this
        // point has moved them.
        val effective = getEffectiveMaxOffset()
        if (headerOffset > effective) headerOffset = effective
        updateTranslations()
        updateEdgeFlags()
    }

    /**
     * Adds height plus vertical margins of each laid-out visible row, skipping positions with no
     * view. computeMaxOffset calls it only when every item is completely visible, so the sum
     * equals the full content height.
     */
    private fun sumVisibleItemHeights(lm: LinearLayoutManager): Int {
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return 0
        var sum = 0
        for (i in first..last) {
            val child = lm.findViewByPosition(i) ?: continue
            val lp = child.layoutParams as? RecyclerView.LayoutParams
            val top = lp?.topMargin ?: 0
            val bottom = lp?.bottomMargin ?: 0
            sum += child.height + top + bottom
        }
        return sum
    }

    /**
     * Int.MIN_VALUE marks "not captured yet". Once captured, computeListHeight and
     * computeMaxOffset prefer these over the list's live padding.
     */
    private var paddingLeftOverride = Int.MIN_VALUE
    private var paddingTopOverride = Int.MIN_VALUE
    private var paddingRightOverride = Int.MIN_VALUE
    private var paddingBottomOverride = Int.MIN_VALUE


    private fun captureListPadding(recyclerView: RecyclerView) {
        // All four values are written together, so checking the bottom one alone tells whether
        // capture already happened.
        if (paddingBottomOverride != Int.MIN_VALUE) return
        paddingLeftOverride = recyclerView.paddingLeft
        paddingTopOverride = recyclerView.paddingTop
        paddingRightOverride = recyclerView.paddingRight
        paddingBottomOverride = recyclerView.paddingBottom
    }

    /**
     * Halts fling, settle animation, drag and velocity tracking before a programmatic move. It
     * does not change state itself.
     */
    private fun resetScrollState() {
        stopFling()
        cancelSettleAnimation()
        dragging = false
        recycleVelocityTracker()
    }

    /**
     * Watches the header's own bounds. When its height changes, range, limit and offset are
     * re-derived in a posted block, which runs after the layout callback has returned rather than
     * inside it.
     */
    private fun addHeaderLayoutListener() {
        if (isInEditMode) return
        if (recyclerView == null) return

        val listener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val newHeight = bottom - top
            if (newHeight != headerHeight) {
                headerHeight = newHeight
                post {
                    updateScrollRange()
                    resetCachedMaxOffset()
                    headerOffset = headerOffset.coerceIn(0, getEffectiveMaxOffset())
                    clampHeaderOffset()
                    updateTranslations()
                    updateEdgeFlags()
                }
            }
        }
        layoutChangeListener = listener
        header?.addOnLayoutChangeListener(listener)
    }

    /**
     * Compares against scrollRange, not the effective limit. With a short list the header can rest
     * at its limit without counting as collapsed.
     */
    private fun isHeaderCollapsed() = headerOffset >= scrollRange
    private fun isHeaderExpanded() = headerOffset == 0

    private var savedFirstItem: Pair<Int, Int>? = null
    private var restorePending = false
    private var pendingAnchor: SurfacePosition? = null

    /**
     * Call before changing list content. It does nothing while a restore is already queued, when
     * there is no list, or while dragging, flinging or settling. The restore runs on the next
     * posted pass, after the content change has been laid out.
     */
    fun saveAnchorAndScheduleRestore() {
        if (restorePending) return
        val rv = recyclerView ?: return
        if (state != ScrollState.IDLE) return

        restorePending = true
        // capture a stable anchor (prefer stable itemId)
        pendingAnchor = captureAnchor()
        val lm = rv.layoutManager as? LinearLayoutManager
        val pos = lm?.findFirstVisibleItemPosition() ?: 0
        val child = if (pos != RecyclerView.NO_POSITION) lm?.findViewByPosition(pos) else null
        savedFirstItem = Pair(pos, child?.top ?: 0)

        post {
            restorePending = false
            restoreAnchor()
        }
    }

    /**
     * Re-derives range, limit, offset and translations from a new height. While a header is
     * attached, updateScrollRange reads the header's measured height, so newHeight feeds only
     * headerHeight-based checks.
     */
    fun setHeaderHeight(newHeight: Int) {
        headerHeight = newHeight
        updateScrollRange()
        resetCachedMaxOffset()
        headerOffset = headerOffset.coerceIn(0, getEffectiveMaxOffset())
        clampHeaderOffset()
        updateTranslations()
        updateEdgeFlags()
    }

    private fun updateScrollRange() {
        val headerView = header
        // Example: measured height 300 with minHeaderVisibleHeight 80 gives 220; with 400 the
        // negative result is coerced to 0.
        scrollRange = (headerView?.measuredHeight ?: headerHeight).minus(minHeaderVisibleHeight).coerceAtLeast(0)
    }

    private fun resetCachedMaxOffset() {
        cachedMaxOffset = -1
    }

    /**
     * One-shot listener used by runAndPreserveHeaderPosition. It removes itself on the first
     * layout callback and calls setHeaderHeight only if the height differs from the one recorded
     * before the update.
     */
    private class HeaderLayoutListener(
        private val previousHeight: Int,
        private val layout: SyncScrollLayout
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            v?.removeOnLayoutChangeListener(this)
            val newHeight = bottom - top
            if (newHeight != previousHeight) layout.setHeaderHeight(newHeight)
        }
    }

    private fun updateEdgeFlags() {
        val collapsed = isHeaderCollapsed()
        val expanded = isHeaderExpanded()
        headerCollapsed = collapsed
        headerExpanded = expanded
    }

    /**
     * Children get MarginLayoutParams. checkLayoutParams rejects other types, so ViewGroup
     * converts them through generateLayoutParams when they are added.
     */
    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    /**
     * Both views move by the same amount, which keeps the list directly under the header.
     * Comparing against the header's current translation alone skips redundant writes.
     */
    private fun updateTranslations() {
        val negativeOffset = -headerOffset.toFloat()
        if (header?.translationY != negativeOffset) {
            header?.translationY = negativeOffset
            recyclerView?.translationY = negativeOffset
        }
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * The limit is computed lazily and reused until resetCachedMaxOffset marks it stale.
     */
    private fun getEffectiveMaxOffset(): Int {
        if (cachedMaxOffset < 0) cachedMaxOffset = computeMaxOffset()
        return cachedMaxOffset
    }

    private fun setScrollState(newState: ScrollState) {
        if (state == newState) return
        state = newState
    }

    /**
     * dy is negative here, meaning content moves toward the top. The list scrolls first, and its
     * real movement is read from computeVerticalScrollOffset. The rest expands the header, but
     * only once the list can scroll up no further. Example: dy -50, the list moves 30,
     * headerOffset 100, so the remaining 20 brings the offset to 80 and 50 is returned.
     */
    private fun consumeUpwardScroll(dy: Int, rv: RecyclerView): Int {
        val delta = abs(dy)
        val before = rv.computeVerticalScrollOffset()
        rv.scrollBy(0, dy)
        val after = rv.computeVerticalScrollOffset()
        var headerDelta = abs(after - before)
        // The list position feeds computeMaxOffset through canScrollVertically, so the cached
        // limit is dropped after any list scroll.
        resetCachedMaxOffset()

        val remainingDelta = delta - headerDelta
        if (remainingDelta > 0 && headerOffset > 0 && !rv.canScrollVertically(-1)) {
            val headerScroll = min(remainingDelta, headerOffset)
            headerOffset -= headerScroll
            headerDelta += headerScroll
            updateTranslations()
            updateEdgeFlags()
        }
        return headerDelta
    }

    /**
     * The reverse order of consumeUpwardScroll: the header collapses first up to the limit, and
     * only the remainder scrolls the list. Example: dy 50, offset 180, limit 200 gives 20 to the
     * header and 30 to the list, returning 50 if the list moves fully.
     */
    private fun consumeDownwardScroll(dy: Int, rv: RecyclerView): Int {
        val effectiveMax = getEffectiveMaxOffset()
        var consumed = 0
        var remaining = dy

        if (headerOffset < effectiveMax) {
            val headerScroll = min(dy, effectiveMax - headerOffset)
            headerOffset += headerScroll
            consumed += headerScroll
            remaining -= headerScroll
            updateTranslations()
            updateEdgeFlags()
        }

        if (remaining > 0) {
            val before = rv.computeVerticalScrollOffset()
            rv.scrollBy(0, remaining)
            val after = rv.computeVerticalScrollOffset()
            consumed += abs(after - before)
            resetCachedMaxOffset()
        }
        return consumed
    }

    /**
     * Uses the header's translated bounds with inclusive edges. After a collapse, a touch on the
     * strip the header used to cover counts as a list touch.
     */
    private fun isTouchInHeader(ev: MotionEvent): Boolean {
        val headerView = header ?: return false
        val top = headerView.top + headerView.translationY
        val bottom = headerView.bottom + headerView.translationY
        return ev.y in top..bottom
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
    }

    /**
     * Last scroller Y seen by flingRunnable. Each fling starts the scroller at 0, so each frame's
     * movement is the difference from this value.
     */
    private var flingY = 0
    /**
     * Runs once per animation frame while FLINGING. It feeds each frame's scroller movement to
     * scrollHeaderBy as long as the header can still move in that direction. Once it can't, it
     * passes the scroller's current speed, with the sign taken from deltaY, to the list's own
     * fling and ends. Frames with no movement just reschedule.
     */
    private val flingRunnable = object : Runnable {
        override fun run() {
            if (state != ScrollState.FLINGING) return
            if (!scroller.computeScrollOffset()) {
                endFling()
                return
            }
            val currY = scroller.currY
            val deltaY = currY - flingY
            flingY = currY

            if (deltaY == 0) {
                postOnAnimation(this)
                return
            }

            val effectiveMax = getEffectiveMaxOffset()
            // Move the header while it can still move; otherwise hand the remaining velocity to the list.
            val canMoveHeader = if (deltaY > 0) headerOffset < effectiveMax else headerOffset > 0

            if (canMoveHeader) {
                scrollHeaderBy(deltaY)
                postOnAnimation(this)
            } else {
                val velocity = scroller.currVelocity.toInt() * (if (deltaY > 0) 1 else -1)
                scroller.abortAnimation()
                recyclerView?.fling(0, velocity)
                endFling()
            }
        }
    }

    /**
     * Height the list's content actually needs, falling back to padding and minimumHeight. A list
     * that can scroll either way is treated as full, so its view height is returned. A GONE list
     * counts as 0. The result never drops below minimumHeight.
     */
    private fun computeListHeight(rv: RecyclerView): Int {
        if (rv.visibility == View.GONE) return 0

        val top = if (paddingTopOverride != Int.MIN_VALUE) paddingTopOverride else rv.paddingTop
        val bottom = if (paddingBottomOverride != Int.MIN_VALUE) paddingBottomOverride else rv.paddingBottom
        val paddingHeight = top + bottom
        val minHeight = rv.minimumHeight

        val adapter = rv.adapter ?: return max(paddingHeight, minHeight)
        if (rv.canScrollVertically(1) || rv.canScrollVertically(-1)) return rv.height

        val lm = rv.layoutManager as? LinearLayoutManager ?: return max(paddingHeight, minHeight)
        if (adapter.itemCount == 0) return max(paddingHeight, minHeight)

        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return max(paddingHeight, minHeight)

        var childrenHeight = 0
        for (i in first..last) {
            val child = lm.findViewByPosition(i) ?: continue
            val lp = child.layoutParams as? RecyclerView.LayoutParams
            val childTopMargin = lp?.topMargin ?: 0
            val childBottomMargin = lp?.bottomMargin ?: 0
            childrenHeight += child.height + childTopMargin + childBottomMargin
        }

        return max(paddingHeight + childrenHeight, minHeight)
    }

    /**
     * Offset at which the bottom of the content meets the bottom of this view. Example: view 1000,
     * header 300, offset 250 and list 500 give a content bottom of 550 and a shift of 450, so -200
     * clamps to 0. With a list of 900 the bottom is 950 and the shift is 50, so the target is 200,
     * capped by the limit.
     */
    private fun computeCollapsedOffset(effectiveMaxOffset: Int): Int {
        val rv = recyclerView ?: return effectiveMaxOffset
        val vh = height

        val listHeight = computeListHeight(rv)
        val contentBottom = headerHeight - headerOffset + listHeight

        return when {
            contentBottom >= vh -> headerOffset.coerceAtMost(effectiveMaxOffset)
            else -> {
                val shift = vh - contentBottom
                (headerOffset - shift).coerceIn(0, effectiveMaxOffset)
            }
        }
    }

    /**
     * Limit for headerOffset. The full scrollRange applies unless collapseOnlyWhenListScrollable
     * holds and the list cannot scroll at all. In that case the header collapses only by how far
     * header plus content overflows the view. Example: header 300, no padding, rows totalling 800,
     * view 1000 gives min(100, scrollRange).
     */
    private fun computeMaxOffset(): Int {
        if (!collapseOnlyWhenListScrollable) return scrollRange

        val rv = recyclerView ?: return scrollRange
        val adapter = rv.adapter ?: return scrollRange

        if (rv.canScrollVertically(1) || rv.canScrollVertically(-1)) return scrollRange
        if (rv.visibility == View.GONE) return scrollRange

        val headerH = headerHeight
        val vh = height
        val minHeight = rv.minimumHeight

        val pt = if (paddingTopOverride != Int.MIN_VALUE) paddingTopOverride else rv.paddingTop
        val pb = if (paddingBottomOverride != Int.MIN_VALUE) paddingBottomOverride else rv.paddingBottom

        return if (adapter.itemCount > 0) {
            val lm = rv.layoutManager as? LinearLayoutManager ?: return scrollRange
            val first = lm.findFirstCompletelyVisibleItemPosition()
            val last = lm.findLastCompletelyVisibleItemPosition()
            val allItemsVisible = first == 0 && last == adapter.itemCount - 1

            // If any row is cut off or off screen, the visible rows don't cover the whole content,
            // so the full range is allowed.
            if (!allItemsVisible) return scrollRange

            val contentHeight = pt + sumVisibleItemHeights(lm) + pb
            val totalHeight = headerH + max(contentHeight, minHeight)
            if (totalHeight > vh) min(totalHeight - vh, scrollRange) else 0
        } else {
            val contentHeight = pt + pb
            val totalHeight = headerH + max(contentHeight, minHeight)
            when {
                totalHeight > vh -> min(totalHeight - vh, scrollRange)
                headerH > vh -> headerH - vh
                else -> 0
            }
        }
    }

    /**
     * Runs only when the offset sits above the current limit, for example after a drag that
     * lowered the limit. It then animates to where the content bottom meets the view bottom.
     */
    private fun settleOverscroll() {
        if (!collapseOnlyWhenListScrollable) return
        if (headerOffset <= 0) return
        val effectiveMax = getEffectiveMaxOffset()
        if (headerOffset <= effectiveMax) return
        val target = computeCollapsedOffset(effectiveMax)
        animateHeaderOffset(headerOffset, target)
    }

    /**
     * The scroller starts at 0 with unbounded Y limits, so flingRunnable alone decides when to
     * stop. A positive velocity collapses the header and a negative one expands it.
     */
    private fun startFling(velocityY: Int) {
        stopFling()
        cancelSettleAnimation()
        setScrollState(ScrollState.FLINGING)
        flingY = 0
        scroller.fling(
            0, 0,
            0, velocityY,
            0, 0,
            Int.MIN_VALUE, Int.MAX_VALUE
        )
        postOnAnimation(flingRunnable)
    }

    /**
     * Unlike stopFling, this also settles any overshoot and returns FLINGING to IDLE. Use it when
     * a fling finishes, not when another gesture takes over.
     */
    private fun endFling() {
        if (!scroller.isFinished) scroller.abortAnimation()
        removeCallbacks(flingRunnable)
        settleOverscroll()
        if (state == ScrollState.FLINGING) setScrollState(ScrollState.IDLE)
    }

    private fun stopFling() {
        if (!scroller.isFinished) scroller.abortAnimation()
        removeCallbacks(flingRunnable)
    }

    /**
     * If the lifted finger was the active one, the other of the first two pointers takes over.
     * lastY is reset to its Y so the next move doesn't jump.
     */
    private fun onPointerUp(ev: MotionEvent) {
        val pointerIndex = ev.actionIndex
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            val newIndex = if (pointerIndex == 0) 1 else 0
            activePointerId = ev.getPointerId(newIndex)
            lastY = ev.getY(newIndex)
        }
    }

    /**
     * In edit mode the first two children are simply stacked with no offset for preview. Otherwise
     * each layout refreshes height, range and limit and clamps the offset. The list is placed
     * directly below the header at its full measured height, and the translations then lift both.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isInEditMode) {
            val header = header ?: getChildAt(0)
            val list = recyclerView ?: getChildAt(1)
            val hH = header?.measuredHeight ?: 0
            val lH = list?.measuredHeight ?: 0
            header?.layout(0, 0, width, hH)
            list?.layout(0, hH, width, hH + lH)
            header?.translationY = 0f
            list?.translationY = 0f
            return
        }

        val headerView = header
        val hH = headerView?.measuredHeight ?: 0
        headerHeight = hH
        updateScrollRange()
        resetCachedMaxOffset()
        headerOffset = headerOffset.coerceIn(0, getEffectiveMaxOffset())
        headerView?.layout(0, 0, width, hH)
        val list = recyclerView
        val lH = list?.measuredHeight ?: 0
        list?.layout(0, hH, width, hH + lH)
        updateTranslations()
    }

    /**
     * The header is measured with unbounded height so it takes its natural size. The list gets
     * this layout's full height exactly, so it still fills the view once the header collapses. The
     * layout itself always takes the spec sizes, whatever their mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
        if (isInEditMode) {
            val header = header ?: getChildAt(0)
            val list = recyclerView ?: getChildAt(1)
            header?.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            list?.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            setMeasuredDimension(w, h)
            return
        }
        header?.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        recyclerView?.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        setMeasuredDimension(w, h)
    }

    // Nested scroll type 0 is touch input, 1 is a fling.
    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean = onStartNestedScroll(child, target, axes, 0)

    /**
     * These older overloads forward to the typed versions as touch input, type 0.
     */
    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int) = onNestedScrollAccepted(child, target, nestedScrollAxes, 0)

    override fun onStopNestedScroll(target: View) = onStopNestedScroll(target, 0)

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) = onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0)

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) = onNestedPreScroll(target, dx, dy, consumed, 0)

    override fun getNestedScrollAxes(): Int = nestedScrollHelper.nestedScrollAxes

    /**
     * Takes over the list's fling whenever the header can still move in the fling's direction,
     * where positive velocity means collapsing. Returning true stops the list from flinging on its
     * own, and flingRunnable hands the leftover back once the header reaches its limit.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        val effectiveMax = getEffectiveMaxOffset()
        if (velocityY > 0 && headerOffset < effectiveMax) {
            startFling(velocityY.toInt())
            return true
        }
        if (velocityY < 0 && headerOffset > 0) {
            startFling(velocityY.toInt())
            return true
        }
        return false
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean = false

    /**
     * Returns the pixels consumed. A positive dy collapses the header before scrolling the list,
     * and a negative dy scrolls the list before expanding the header. With no list, nothing moves.
     */
    private fun scrollHeaderBy(dy: Int): Int {
        if (dy == 0) return 0
        val rv = recyclerView ?: return 0

        return if (dy > 0) {
            consumeDownwardScroll(dy, rv)
        } else {
            consumeUpwardScroll(dy, rv)
        }
    }

    /**
     * Takes only gestures that start on the header; list touches stay with the list and come back
     * as nested scrolls. A DOWN on the header while the scroller is still running stops it and is
     * claimed at once. Otherwise a MOVE beyond touch slop from downY starts the drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isInEditMode || !scrollEnabled) return false
        val action = ev.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastY = ev.getY()
                downY = ev.getY()
                dragging = false
                touchInHeader = isTouchInHeader(ev)
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
                if (!scroller.isFinished) {
                    stopFling()
                    if (touchInHeader) {
                        dragging = true
                        return true
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!touchInHeader) return false
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) return false
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) return false
                val y = ev.getY(pointerIndex)
                val dy = y - downY
                if (abs(dy) > touchSlop && !dragging) {
                    dragging = true
                    lastY = y
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
                touchInHeader = false
            }
        }
        return false
    }

    /**
     * Drives direct header drags. Every event goes to the velocity tracker, including the first
     * DOWN, which reaches here when no child consumed it.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isInEditMode || !scrollEnabled) return false
        ensureVelocityTracker()
        velocityTracker?.addMovement(ev)
        val action = ev.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastY = ev.getY()
                downY = ev.getY()
                dragging = true
                touchInHeader = true
                setScrollState(ScrollState.DRAGGING)
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) return false
                val y = ev.getY(pointerIndex)
                // Finger moving up gives a positive dy, which collapses. lastY -= dy keeps the
                // truncated fraction: lastY 100.0 and y 92.6 give dy 7 and lastY 93.0, so the 0.4
                // carries into the next move.
                val dy = (lastY - y).toInt()
                lastY -= dy
                if (dragging && dy != 0) {
                    scrollHeaderBy(dy)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // Velocity is in pixels per second, capped at the system maximum. It is
                    // negated for startFling because an upward finger gives negative Y velocity
                    // while collapsing needs positive.
                    velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val vy = velocityTracker?.getYVelocity(activePointerId) ?: 0f
                    dragging = false
                    activePointerId = MotionEvent.INVALID_POINTER_ID
                    touchInHeader = false
                    if (abs(vy) > minFlingVelocity) {
                        startFling(-vy.toInt())
                    } else {
                        settleOverscroll()
                        if (state == ScrollState.DRAGGING) setScrollState(ScrollState.IDLE)
                    }
                    recycleVelocityTracker()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
                touchInHeader = false
                recycleVelocityTracker()
                if (state == ScrollState.DRAGGING) setScrollState(ScrollState.IDLE)
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val idx = ev.actionIndex
                activePointerId = ev.getPointerId(idx)
                lastY = ev.getY(idx)
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                onPointerUp(ev)
                return true
            }
        }
        return false
    }

    /**
     * Runs a 250 ms decelerating animation and sets SETTLING. Each frame clamps to the current
     * limit. If another gesture has moved the state away from SETTLING, the animator cancels
     * itself on its next update.
     */
    private fun animateHeaderOffset(from: Int, to: Int) {
        if (from == to) return
        cancelSettleAnimation()
        setScrollState(ScrollState.SETTLING)

        val animator = ValueAnimator.ofInt(from, to).apply {
            duration = 250
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                if (state != ScrollState.SETTLING) {
                    (it as ValueAnimator).cancel()
                    return@addUpdateListener
                }
                headerOffset = (it.animatedValue as Int).coerceIn(0, getEffectiveMaxOffset())
                updateTranslations()
                updateEdgeFlags()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (state == ScrollState.SETTLING) setScrollState(ScrollState.IDLE)
                }
            })
        }
        animator.start()
        settleAnimator = animator
    }

    private fun cancelSettleAnimation() {
        settleAnimator?.cancel()
        settleAnimator = null
    }

    /**
     * Moves the offset so the child, which must sit inside the header, lands topMargin below the
     * top, clamped to the limit. It returns silently if the child is not under the header.
     */
    fun scrollToChild(child: View, animated: Boolean = true, topMargin: Int = 0) {
        val header = this.header ?: return
        val targetOffset = offsetFromHeader(child, header)
        if (targetOffset == -1) return
        val effectiveMax = getEffectiveMaxOffset()
        val newHeaderOffset = (targetOffset - topMargin).coerceIn(0, effectiveMax)

        resetScrollState()

        if (animated) {
            animateHeaderOffset(headerOffset, newHeaderOffset)
        } else {
            headerOffset = newHeaderOffset
            updateTranslations()
            updateEdgeFlags()
        }
    }

    /**
     * Sums each view's top while walking up to the header, so translations and scroll positions
     * inside the header are not counted. It returns -1 when a non-View parent is reached first.
     */
    private fun offsetFromHeader(child: View, header: View): Int {
        if (child === header) return 0
        var y = 0
        var v: View = child
        while (v !== header) {
            val p = v.parent
            if (p !is View) return -1
            y += (v.top)
            v = p
        }
        return y
    }

    /**
     * Raises the offset by the list's on-screen top, capped by the room left below the limit.
     * Example: list top 300 and translation -100 give a gap of 200; with limit 500 and offset 100
     * the room is 400, so the target is 300.
     */
    fun expandHeaderToFill(animated: Boolean) {
        val rv = recyclerView ?: return
        val effectiveMax = getEffectiveMaxOffset()
        if (headerOffset >= effectiveMax) return

        val gap = (rv.top + rv.translationY).toInt()
        if (gap <= 0) return

        val capacity = effectiveMax - headerOffset
        if (capacity <= 0) return

        val desired = min(gap, capacity)
        val target = headerOffset + desired

        resetScrollState()

        if (animated) {
            animateHeaderOffset(headerOffset, target)
        } else {
            headerOffset = target
            updateTranslations()
            updateEdgeFlags()
        }
    }

    /**
     * Records the header height, runs update, then asks for a layout. The one-shot listener calls
     * setHeaderHeight after that layout if the header's height changed.
     */
    fun runAndPreserveHeaderPosition(update: () -> Unit) {
        val oldHeaderHeight = header?.height ?: 0
        update()
        val headerLayoutListener = HeaderLayoutListener(oldHeaderHeight, this)
        header?.addOnLayoutChangeListener(headerLayoutListener)
        header?.requestLayout()
        requestLayout()
    }

    /**
     * Accepts any nested scroll with a vertical component while scrolling is enabled.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (isInEditMode) return false
        return scrollEnabled && (axes and View.SCROLL_AXIS_VERTICAL) != 0
    }

    /**
     * A new nested scroll stops this layout's own fling and settle animation. Only touch input,
     * type 0, marks DRAGGING.
     */
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        nestedScrollHelper.onNestedScrollAccepted(child, target, axes, type)
        stopFling()
        cancelSettleAnimation()
        if (type == 0) {
            setScrollState(ScrollState.DRAGGING)
        }
    }

    /**
     * The list may have scrolled, so the limit is marked stale. A touch stop settles only while
     * still DRAGGING. A fling stop settles and goes IDLE unless settling has begun.
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        nestedScrollHelper.onStopNestedScroll(target, type)
        resetCachedMaxOffset()
        if (type == 0) {
            if (state == ScrollState.DRAGGING) {
                settleOverscroll()
                if (state == ScrollState.DRAGGING) setScrollState(ScrollState.IDLE)
            }
        }
        if (type == 1) {
            settleOverscroll()
            if (state != ScrollState.SETTLING) setScrollState(ScrollState.IDLE)
        }
    }

    /**
     * Handles only upward content scrolls. The header collapses before the list moves, and
     * consumed[1] reports its share so the list scrolls only the rest.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy <= 0) return
        val effectiveMax = getEffectiveMaxOffset()
        if (headerOffset >= effectiveMax) return
        val headerScroll = min(dy, effectiveMax - headerOffset)
        headerOffset += headerScroll
        consumed[1] = headerScroll
        updateTranslations()
        updateEdgeFlags()
    }

    /**
     * A negative unconsumed dy means the list is already at its top, so the remainder expands the
     * header. consumed[1] is negative to match the sign of dy.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        if (dyUnconsumed >= 0) return
        if (headerOffset <= 0) return
        val headerScroll = min(abs(dyUnconsumed), headerOffset)
        headerOffset -= headerScroll
        consumed[1] = -headerScroll
        updateTranslations()
        updateEdgeFlags()
    }

    /**
     * This overload has no consumed array, so a temporary one receives the result and is
     * discarded.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) = onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, IntArray(2))

    /**
     * Saves the offset together with the first visible row's position and pixel top. The row
     * entries are written only when the list uses a LinearLayoutManager.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable("super_state", superState)
        bundle.putInt("header_offset", headerOffset)
        val rv = recyclerView
        if (rv != null) {
            val lm = rv.layoutManager as? LinearLayoutManager
            if (lm != null) {
                val pos = lm.findFirstVisibleItemPosition()
                val top = if (pos != RecyclerView.NO_POSITION) lm.findViewByPosition(pos)?.top ?: 0 else 0
                bundle.putInt("rv_first_position", pos)
                bundle.putInt("rv_first_top", top)
            }
        }
        return bundle
    }

    /**
     * The saved offset is set immediately, but clamping, translation and the list scroll run in a
     * posted block. A saved position of NO_POSITION is skipped by the pos >= 0 check.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val superState = state.getParcelable<Parcelable>("super_state")
            super.onRestoreInstanceState(superState)
            headerOffset = state.getInt("header_offset", 0)
            val pos = state.getInt("rv_first_position", 0)
            val top = state.getInt("rv_first_top", 0)
            post {
                updateScrollRange()
                resetCachedMaxOffset()
                headerOffset = headerOffset.coerceIn(0, getEffectiveMaxOffset())
                updateTranslations()
                val rv = recyclerView
                val lm = rv?.layoutManager as? LinearLayoutManager
                if (pos >= 0 && lm != null) {
                    lm.scrollToPositionWithOffset(pos, top)
                }
                updateEdgeFlags()
            }
            return
        }
        super.onRestoreInstanceState(state)
    }

    /**
     * Each child add and the end of inflation both try to bind. attachViews ignores calls once
     * attached or while fewer than two children exist.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        attachViews()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        attachViews()
    }

    /**
     * The first RecyclerView child becomes the list and the first other child becomes the header;
     * any further children are ignored.
     */
    private fun attachViews() {
        if (isInEditMode) return
        if (attached) return
        if (childCount < 2) return
        var foundHeader: View? = null
        var foundList: RecyclerView? = null
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c is RecyclerView && foundList == null) foundList = c
            else if (foundHeader == null) foundHeader = c
        }
        if (foundHeader != null && foundList != null) attach(foundHeader, foundList)
    }

    /**
     * Stops motion and removes the header layout listener. attached stays true, so attach does not
     * run again on this instance.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetScrollState()
        recycleVelocityTracker()
        layoutChangeListener?.let { header?.removeOnLayoutChangeListener(it) }
        layoutChangeListener = null
    }
}
