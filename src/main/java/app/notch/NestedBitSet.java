/*
 * One class whose long `bits`, int `type` and untyped `next` mean different things depending on
 * the constructor that built it. As a bit set (type 0), `next` links to another NestedBitSet that
 * holds the next 64 positions, so an index loses 64 at each hop; insertBit and removeBit carry
 * bits across words. As a header reader (type 5), `next` is a BufferedSource and `bits` is the
 * remaining line budget. The NotchPanel methods cast `next` to a CollapsedHandoff and act on its
 * owner's MotionLayout, while tryAcquire reads it as a LockedState with `bits` as the value to
 * check.
 */
package app.notch;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.telrevia.cook.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;

import okio.BufferedSource;

public final class NestedBitSet implements NotchPanel {
    public long bits;
    /**
     * Set once per constructor and read only by toString, where 0 selects the chained binary form.
     */
    public final int type;
    /**
     * Each method casts this to the type its mode needs, so calling a method meant for another
     * mode throws ClassCastException.
     */
    public Object next;

    public NestedBitSet(int i, long j, Object obj) {
        type = i;
        next = obj;
        bits = j;
    }

    /**
     * Zeroes every word along the chain but keeps the words linked.
     */
    public final void clearAll() {
        bits = 0L;
        NestedBitSet nestedBitSet = (NestedBitSet) next;
        if (nestedBitSet != null) {
            nestedBitSet.clearAll();
        }
    }

    public final void clearBit(int i) {
        // An index past the end of the chain is ignored here, whereas setBit, getBit and removeBit
        // append words to reach it.
        if (i >= 64) {
            NestedBitSet nestedBitSet = (NestedBitSet) next;
            if (nestedBitSet != null) {
                nestedBitSet.clearBit(i - 64);
                return;
            }
            return;
        }
        bits &= ~(1L << i);
    }

    public final void ensureNext() {
        if (((NestedBitSet) next) == null) {
            next = new NestedBitSet();
        }
    }

    @Override
    public final void addTask(DelayedRunnable onReady) {
        // Runs the task at once when the handoff is already ready; otherwise it becomes the
        // owner's listener and runs later.
        TaskDispatcher onCollapsed = new TaskDispatcher(this, 6, onReady);
        CollapsedHandoff h = (CollapsedHandoff) next;
        if (h.ready) {
            onCollapsed.run();
        } else {
            h.owner.setListener(onCollapsed);
        }
    }

    /**
     * Counts set bits at positions below i, e.g. bits 0b1011 with i = 2 keeps mask 0b11 and
     * returns 2; for i >= 64 this word counts in full and the rest is counted down the chain.
     */
    public final int countBitsBelow(int i) {
        NestedBitSet nestedBitSet = (NestedBitSet) next;
        if (nestedBitSet == null) {
            // Guards against 1L << i for i >= 64, where Java masks the shift count and the low
            // mask would come out wrong.
            if (i >= 64) {
                return Long.bitCount(bits);
            }
            return Long.bitCount(bits & ((1L << i) - 1));
        }
        if (i < 64) {
            return Long.bitCount(bits & ((1L << i) - 1));
        }
        return nestedBitSet.countBitsBelow(i - 64) + Long.bitCount(bits);
    }

    @Override
    public final void dismiss() {
        CollapsedHandoff h = (CollapsedHandoff) next;
        // Resets the transition and jumps to the start state, then relayouts and redraws both
        // layouts so the change appears without animating.
        h.owner.getMotionLayout().setTransition(R.id.start, R.id.end);
        NotchPageHost notchPageHost = h.owner;
        notchPageHost.getMotionLayout().jumpToState(R.id.start);
        notchPageHost.getMotionLayout().requestLayout();
        notchPageHost.getRootLayout().requestLayout();
        notchPageHost.getMotionLayout().invalidate();
    }

    @Override
    public long getDuration() {
        return bits;
    }

    public final boolean getBit(int i) {
        // Reading past the end appends empty words, so a read can lengthen the chain, and the new
        // positions read false.
        if (i >= 64) {
            ensureNext();
            return ((NestedBitSet) next).getBit(i - 64);
        }
        return (bits & (1L << i)) != 0;
    }

    @Override
    public View getContentView() {
        return ((CollapsedHandoff) next).rootView;
    }

    @Override
    public View getHeaderView() {
        return ((CollapsedHandoff) next).initialRoot;
    }

    public final void insertBit(int index, boolean value) {
        if (index >= 64) {
            ensureNext();
            ((NestedBitSet) next).insertBit(index - 64, value);
            return;
        }
        // The top bit shifted out is carried into the next word.
        boolean carry = (bits & Long.MIN_VALUE) != 0;
        long oldBits = bits;
        long lowMask = (1L << index) - 1;
        // Bits at index and above move up one place and the bits below stay put. For example, 0b1011
        // with index = 2 becomes 0b10011 before bit 2 is written.
        bits = ((oldBits & (~lowMask)) << 1) | (oldBits & lowMask);
        // Written after the shift, so the slot opened at index holds the new value.
        if (value) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // An existing next word gets the carry inserted even when it is false, so later words
        // shift in step; the chain only grows when a 1 spills out.
        if (carry || ((NestedBitSet) next) != null) {
            ensureNext();
            ((NestedBitSet) next).insertBit(0, carry);
        }
    }

    @Override
    public final boolean isActive() {
        return ((CollapsedHandoff) next).isLayoutStable();
    }

    @Override
    public final boolean isAnimating() {
        CollapsedHandoff h = (CollapsedHandoff) next;
        // An unstable collapsed view answers false; otherwise both rects must agree within 1 unit
        // in top and height, and a false checkBounds answers true.
        if (!h.isCollapsedViewStable()) {
            return false;
        }
        RectF rectF = new RectF();
        RectF rectF2 = new RectF();
        if (h.checkBounds(rectF, rectF2)) {
            return Math.abs(rectF.top - rectF2.top) <= 1.0F && Math.abs(rectF.height() - rectF2.height()) <= 1.0F;
        }
        return true;
    }

    @Override
    public final boolean isExpanded() {
        CollapsedHandoff h = (CollapsedHandoff) next;
        // True only when this object's `bits` equals the handoff's sequence and the handoff can
        // proceed.
        return bits == h.sequence && h.canProceed();
    }

    public final boolean removeBit(int i) {
        if (i >= 64) {
            ensureNext();
            return ((NestedBitSet) next).removeBit(i - 64);
        }
        // Example: bits 0b10110, i = 2 returns true and leaves 0b1010, because bit 2 is cleared
        // and the bits above it move down.
        long mask = 1L << i;
        long oldBits = bits;
        boolean removed = (oldBits & mask) != 0;
        bits = oldBits & ~mask;
        // Shift the bits above i down by one; the next word's lowest bit fills bit 63.
        bits = (bits & (mask - 1)) | Long.rotateRight(bits & (~(mask - 1)), 1);
        NestedBitSet nestedBitSet = (NestedBitSet) next;
        if (nestedBitSet != null) {
            // The next word's bit 0 becomes this word's bit 63 and is then removed there, shifting
            // the whole chain down by one.
            if (nestedBitSet.getBit(0)) {
                setBit(63);
            }
            ((NestedBitSet) next).removeBit(0);
        }
        return removed;
    }

    @Override
    public final void reset() {
        // Acts only when expanded: marks the handoff released, cancels its pending timeout, then
        // applies lastMatch to the owner.
        if (isExpanded()) {
            CollapsedHandoff h = (CollapsedHandoff) next;
            h.released = true;
            h.mainHandler.removeCallbacks(h.timeoutTask);
            boolean z = h.lastMatch;
            h.owner.setExpanded(z);
        }
    }

    public final void setBit(int i) {
        if (i >= 64) {
            ensureNext();
            ((NestedBitSet) next).setBit(i - 64);
        } else {
            bits |= 1L << i;
        }
    }

    @Override
    public final Cancelable startAnimation(CallbackDispatcher onHandoffComplete) {
        // Both maps are keyed by observer identity: one holds the pre-draw listener registered on
        // each observer, the other the root view it was registered for.
        IdentityHashMap registered = new IdentityHashMap();
        IdentityHashMap roots = new IdentityHashMap();
        CollapsedHandoff h = (CollapsedHandoff) next;
        View[] pages = h.owner.getPageViews();
        // The MotionLayout goes first, followed by the pages.
        View[] views = new View[pages.length + 1];
        MotionLayout motionLayout = h.owner.getMotionLayout();
        views[0] = motionLayout;
        System.arraycopy(pages, 0, views, 1, pages.length);
        ViewAttachListener handler = new ViewAttachListener(this, 11);
        // Shares the maps, views and attach handler so that cancel can undo what was registered;
        // the caller gets it as the Cancelable.
        ListenerCanceler listeners = new ListenerCanceler(registered, roots, views, handler, 1);
        try {
            for (View view : views) {
                // Every view must be attached with a live observer, or the whole start fails with
                // IllegalStateException.
                if (view == null || !view.isAttachedToWindow()) {
                    throw new IllegalStateException("Collapsed frame window unavailable");
                }
                View w = view.getRootView();
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (!observer.isAlive()) {
                    throw new IllegalStateException("Collapsed frame observer unavailable");
                }
                // Views sharing an observer get a single pre-draw listener, but a shared observer
                // that reports a different root view is rejected.
                if (!registered.containsKey(observer)) {
                    PreDrawHandoffListener listener = new PreDrawHandoffListener(this, onHandoffComplete, w, 1);
                    observer.addOnPreDrawListener(listener);
                    registered.put(observer, listener);
                    roots.put(observer, w);
                } else if (roots.get(observer) != w) {
                    throw new IllegalStateException("Ambiguous collapsed frame window");
                }
                view.addOnAttachStateChangeListener(handler);
            }
        } catch (RuntimeException error) {
            listeners.cancel();
            throw error;
        }
        return listeners;
    }

    public final String toString() {
        switch (type) {
            case 0:
                if (((NestedBitSet) next) == null) {
                    return Long.toBinaryString(bits);
                }
                // Later words print first, joined by "xx" and unpadded, so next bits 1 and this
                // word 0b101 give "1xx101".
                return ((NestedBitSet) next).toString() + "xx" + Long.toBinaryString(bits);
            default:
                return super.toString();
        }
    }

    public final boolean tryAcquire() {
        synchronized (CallHandoff.lock) {
            // Checked under CallHandoff.lock.
            return CallHandoff.isCurrent((LockedState) next, bits);
        }
    }

    public NestedBitSet() {
        type = 0;
        bits = 0L;
    }

    public NestedBitSet(BufferedSource bufferedSource) {
        type = 5;
        Preconditions.checkParameterNonNull(bufferedSource, "source");
        next = bufferedSource;
        // readHeaders subtracts from this budget of 262144.
        bits = 262144L;
    }

    public NestedBitSet(DynamicNotchScroller dynamicNotchView) {
        type = 2;
        NotchState2 collapseState = NotchPageManager.getOrCreateState(dynamicNotchView);
        // Held weakly, so this object does not keep the state reachable; `bits` is the state's
        // startTime, or -1 when there is none.
        next = new WeakReference(collapseState);
        bits = collapseState == null ? -1L : collapseState.startTime;
    }

    // Reads "name: value" lines until an empty line, within the remaining byte limit.
    public final HeaderList readHeaders() throws IOException {
        HeaderBuilder builder = new HeaderBuilder(0);
        while (true) {
            long j = bits;
            BufferedSource bufferedSource = (BufferedSource) next;
            // Okio throws when no line end appears within the remaining budget; the budget then
            // shrinks by the line's length in chars.
            String readUtf8LineStrict = bufferedSource.readUtf8LineStrict(j);
            bits -= readUtf8LineStrict.length();
            if (readUtf8LineStrict.length() == 0) {
                return builder.build();
            }
            int indexOfElement = StringUtils.indexOfChar(readUtf8LineStrict, ':', 1, 4);
            if (indexOfElement != -1) {
                // Splits at the colon found, e.g. "Host: x" gives name "Host" and value " x",
                // keeping the space.
                String substring = readUtf8LineStrict.substring(0, indexOfElement);
                Preconditions.requireNotNullLabel(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                String substring2 = readUtf8LineStrict.substring(indexOfElement + 1);
                Preconditions.requireNotNullLabel(substring2, "this as java.lang.String).substring(startIndex)");
                builder.add(substring, substring2);
            } else if (readUtf8LineStrict.charAt(0) == ':') {
                String substring3 = readUtf8LineStrict.substring(1);
                Preconditions.requireNotNullLabel(substring3, "this as java.lang.String).substring(startIndex)");
                builder.add("", substring3);
            } else {
                builder.add("", readUtf8LineStrict);
            }
        }
    }
}
