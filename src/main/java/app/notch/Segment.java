package app.notch;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * One segment of a channel's linked list: its id (position in the list), the segment before it,
 * and a counter of cleaned slots (low 16 bits) and of pointers to it (the bits above).
 */
public abstract class Segment {
    private static final int POINTERS_SHIFT = 16;
    private static final AtomicIntegerFieldUpdater<Segment> COUNTER =
            AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleanedAndPointers");

    public final long id;
    public volatile Segment prev;
    private volatile int cleanedAndPointers;

    public Segment(long id, Segment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.cleanedAndPointers = pointers << POINTERS_SHIFT;
    }

    /** Number of slots in this segment. */
    public abstract int getSegmentSize();

    /** Resumes or cleans the waiter at index when it is cancelled. */
    public abstract void resumeAt(int index, Transformer context);

    /**
     * Counts one more cleaned slot. When the last one is cleaned and nothing points here, the
     * segment lets go of its predecessor.
     */
    public final void cleanup() {
        if (COUNTER.incrementAndGet(this) == getSegmentSize()) {
            this.prev = null;
        }
    }
}
