/*
 * fling and smoothScrollBy both reset the last position to 0, set scroll state 2 (settling) and
 * start the OverScroller from the origin. They then post this runnable for the next animation
 * frame. Each run advances the scroller and turns the change since the previous frame into a
 * delta. It passes that delta through a sequence of RecyclerView calls, then posts itself again
 * until the scroller finishes or each axis has ended or kept an unused remainder. runningLayout
 * and postedAgain defer any repost asked for during run to its end.
 */
package app.notch;

import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

// Drives fling and smooth-scroll animations of a RecyclerView frame by frame.
public final class ViewFlinger implements Runnable {
    /**
     * The interpolator is given only through the OverScroller constructor, so any change of
     * interpolator builds a new scroller.
     */
    public OverScroller overScroller;
    public final RecyclerView recyclerView;
    /**
     * Scroller position at the previous frame. Since every scroll starts at 0, 0, the first
     * frame's delta is the whole distance moved so far.
     */
    public int lastX;
    public Interpolator interpolator;
    public int lastY;
    /**
     * Set when a repost is asked for while run is in progress. run then posts itself once, at its
     * end.
     */
    public boolean postedAgain;
    public boolean runningLayout;

    public ViewFlinger(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        Interpolator defaultInterpolator = RecyclerView.L0;
        this.interpolator = defaultInterpolator;
        this.runningLayout = false;
        this.postedAgain = false;
        this.overScroller = new OverScroller(recyclerView.getContext(), defaultInterpolator);
    }

    public final void fling(int velocityX, int velocityY) {
        recyclerView.setScrollState(2);
        lastY = 0;
        lastX = 0;
        Interpolator interpolator2 = this.interpolator;
        Interpolator sharedInterpolator = RecyclerView.L0;
        if (interpolator2 != sharedInterpolator) {
            this.interpolator = sharedInterpolator;
            this.overScroller = new OverScroller(recyclerView.getContext(), sharedInterpolator);
        }
        // The bounds span the full int range, so the fling is not clamped.
        overScroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postOnNextFrame();
    }

    public final void smoothScrollBy(int dx, int dy, int duration, BaseInterpolator interpolator) {
        int duration2;
        // Integer.MIN_VALUE asks for a computed duration of 300 ms times (1 + distance / view
        // size) along the larger axis, capped at 2000. Example: dy 600 on a 1200-tall view gives
        // 450 ms, while dy 12000 gives 3300, capped to 2000. Equal distances use the height.
        if (duration == Integer.MIN_VALUE) {
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            boolean horizontal = absDx > absDy;
            float total = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
            float absDelta = horizontal ? absDx : absDy;
            float progress = (absDelta / total) + 1.0f;
            duration2 = Math.min((int) (progress * 300.0f), 2000);
        } else {
            duration2 = duration;
        }
        Interpolator useInterpolator = (interpolator == null) ? RecyclerView.L0 : interpolator;

        if (this.interpolator != useInterpolator) {
            this.interpolator = useInterpolator;
            this.overScroller = new OverScroller(recyclerView.getContext(), useInterpolator);
        }
        lastY = 0;
        lastX = 0;
        recyclerView.setScrollState(2);
        overScroller.startScroll(0, 0, dx, dy, duration2);
        postOnNextFrame();
    }

    public final void postOnNextFrame() {
        // Inside run only the flag is set, and the post happens when run finishes.
        if (runningLayout) {
            postedAgain = true;
            return;
        }
        recyclerView.removeCallbacks(this);
        WeakHashMap cache = ViewTagCache.tags;
        recyclerView.postOnAnimation(this);
    }

    @Override
    public final void run() {
        // When q is null the posts are removed and the scroller animation is aborted.
        if (recyclerView.q == null) {
            recyclerView.removeCallbacks(this);
            overScroller.abortAnimation();
            return;
        }
        postedAgain = false;
        runningLayout = true;
        recyclerView.p();
        OverScroller scroller = this.overScroller;
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Example: getCurrX 120 after lastX 80 gives dx = 40 for this frame.
            int dx = x - lastX;
            int dy = y - lastY;
            lastX = x;
            lastY = y;
            int consumedX = 0;
            int consumedY = 0;
            // Each axis goes through o with its own pair of fields and the view's size. The
            // results are the amounts still to apply.
            int unconsumedX = RecyclerView.o(dx, recyclerView.L, recyclerView.N, recyclerView.getWidth());
            int unconsumedY = RecyclerView.o(dy, recyclerView.M, recyclerView.O, recyclerView.getHeight());
            int[] scrollConsumed = recyclerView.w0;
            scrollConsumed[0] = 0;
            scrollConsumed[1] = 0;

            // The array w0 is zeroed before each of the three calls that write into it. When v
            // returns true, what it wrote is taken off the unconsumed amounts.
            boolean preScrolled = recyclerView.v(unconsumedX, unconsumedY, 1, scrollConsumed, null);
            int[] postScrollConsumed = recyclerView.w0;
            if (preScrolled) {
                unconsumedX -= postScrollConsumed[0];
                unconsumedY -= postScrollConsumed[1];
            }
            // Overscroll mode 2 is View.OVER_SCROLL_NEVER, which skips this call.
            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.n(unconsumedX, unconsumedY);
            }

            if (recyclerView.p != null) {
                postScrollConsumed[0] = 0;
                postScrollConsumed[1] = 0;
                // h0 writes the consumed amounts into w0. What h0 did not consume stays in
                // unconsumedX and unconsumedY.
                recyclerView.h0(unconsumedX, unconsumedY, postScrollConsumed);
                consumedX = postScrollConsumed[0];
                consumedY = postScrollConsumed[1];
                unconsumedX -= consumedX;
                unconsumedY -= consumedY;
                Animator animator = recyclerView.q.h;
                // With zero items the animator stops. A target past the end is first clamped to
                // the last index, for example target 10 with 8 items becomes 7.
                if (animator != null && !animator.pendingInitialRun && animator.running) {
                    int itemCount = recyclerView.k0.b();
                    if (itemCount == 0) {
                        animator.stop();
                    } else if (animator.targetPosition >= itemCount) {
                        animator.targetPosition = itemCount - 1;
                        animator.onAnimation(consumedX, consumedY);
                    } else {
                        animator.onAnimation(consumedX, consumedY);
                    }
                }
            }
            if (!recyclerView.s.isEmpty()) {
                recyclerView.invalidate();
            }

            int[] nestedConsumed = recyclerView.w0;
            nestedConsumed[0] = 0;
            nestedConsumed[1] = 0;
            recyclerView.w(consumedX, consumedY, unconsumedX, unconsumedY, null, 1, nestedConsumed);
            // What remains after w has also written into w0. A nonzero value on an axis lets that
            // axis count as finished below.
            int deltaNestedX = unconsumedX - postScrollConsumed[0];
            int deltaNestedY = unconsumedY - postScrollConsumed[1];

            if (consumedX != 0 || consumedY != 0) {
                recyclerView.x(consumedX, consumedY);
            }
            if (!RecyclerView.d(recyclerView)) {
                recyclerView.invalidate();
            }

            boolean hFinished = scroller.getCurrX() == scroller.getFinalX();
            boolean vFinished = scroller.getCurrY() == scroller.getFinalY();
            // Example: a vertical scroll whose x is already final and that has 30 px of dy left
            // over ends now, even if the scroller is still running.
            boolean endNow = scroller.isFinished() || ((hFinished || deltaNestedX != 0) && (vFinished || deltaNestedY != 0));

            Animator animatorHolder = recyclerView.q.h;
            boolean animating = animatorHolder != null && animatorHolder.pendingInitialRun;
            // A pending initial run keeps the frames going even when the scroll would otherwise
            // end.
            if (!animating && endNow) {
                if (recyclerView.getOverScrollMode() != 2) {
                    // Each velocity takes its sign from the leftover delta on its axis and its
                    // magnitude from getCurrVelocity. Each absorb call receives the positive
                    // value, so -500 passes 500.
                    int velX = (int) scroller.getCurrVelocity();
                    int velocityX = 0;
                    if (deltaNestedX < 0) velocityX = -velX;
                    else if (deltaNestedX > 0) velocityX = velX;
                    int velocityY = 0;
                    if (deltaNestedY < 0) velocityY = -velX;
                    else if (deltaNestedY > 0) velocityY = velX;

                    if (velocityX < 0) {
                        recyclerView.z();
                        if (recyclerView.L.isFinished()) recyclerView.L.onAbsorb(-velocityX);
                    } else if (velocityX > 0) {
                        recyclerView.A();
                        if (recyclerView.N.isFinished()) recyclerView.N.onAbsorb(velocityX);
                    }
                    if (velocityY < 0) {
                        recyclerView.B();
                        if (recyclerView.M.isFinished()) recyclerView.M.onAbsorb(-velocityY);
                    } else if (velocityY > 0) {
                        recyclerView.y();
                        if (recyclerView.O.isFinished()) recyclerView.O.onAbsorb(velocityY);
                    }
                    if (velocityX != 0 || velocityY != 0) {
                        WeakHashMap cache = ViewTagCache.tags;
                        recyclerView.postInvalidateOnAnimation();
                    }
                }
                // When J0 is set, positions are filled with -1 and count is reset to 0.
                if (RecyclerView.J0) {
                    PrefetchRegistry anchors = recyclerView.j0;
                    int[] positions = (int[]) anchors.positions;
                    if (positions != null) Arrays.fill(positions, -1);
                    anchors.count = 0;
                }
            } else {
                // runningLayout is still true here, so this only sets postedAgain, and the actual
                // post happens at the end of run.
                postOnNextFrame();
                PrefetchWorker listener = recyclerView.i0;
                if (listener != null) {
                    listener.schedulePrefetch(recyclerView, consumedX, consumedY);
                }
            }
        }
        // A pending initial run gets a zero step, even when the scroller had nothing left to
        // compute.
        Animator animator2 = recyclerView.q.h;
        if (animator2 != null && animator2.pendingInitialRun) {
            animator2.onAnimation(0, 0);
        }
        this.runningLayout = false;
        // A repost was asked for during this run. Otherwise the view returns to scroll state 0
        // (idle) and o0 is called with 1.
        if (this.postedAgain) {
            recyclerView.removeCallbacks(this);
            WeakHashMap cache = ViewTagCache.tags;
            recyclerView.postOnAnimation(this);
        } else {
            recyclerView.setScrollState(0);
            recyclerView.o0(1);
        }
    }
}
