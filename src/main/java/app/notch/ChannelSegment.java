/*
 * Holds one fixed-size block of a segmented channel, keeping each slot's element and state side by
 * side in one atomic array: element at 2*i, state at 2*i+1. Threads move a slot between states
 * with casState and setState. resumeAt settles a slot whose waiter is resumed by marking it done
 * and dropping its element. For lower-half indices, releaseSlot first spins on the owner's sender
 * and receiver counters and then runs the inherited cleanup.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChannelSegment extends Segment {
    public final ChannelCore owner;
    public final AtomicReferenceArray slots;

    public ChannelSegment(long id, ChannelSegment channelSegment, ChannelCore channelCore, int initialCount) {
        super(id, channelSegment, initialCount);
        this.owner = channelCore;
        // two entries per slot: the element and its state
        this.slots = new AtomicReferenceArray(ChannelConstants.SEGMENT_SIZE * 2);
    }

    /**
     * Returns true on the first successful swap; it retries only while the stored state still
     * equals expected, and returns false once another value is seen.
     */
    public final boolean casState(Object expected, int index, Object update) {
        // Slot 3, for example, keeps its element at entry 6 and its state at entry 7.
        int stateIndex = (index * 2) + 1;
        do {
            if (this.slots.compareAndSet(stateIndex, expected, update)) {
                return true;
            }
        } while (this.slots.get(stateIndex) == expected);
        return false;
    }

    public final Object getState(int index) {
        return this.slots.get((index * 2) + 1);
    }

    /**
     * When waitForReceivers is set and the channel is open, this spins until the receiver counter
     * passes this slot, then until the receiver count equals the sender count. After MAX_SPINS
     * failed checks it marks the sender counter, waits for the counts to meet and clears the mark.
     * cleanup runs in every case.
     */
    public final void releaseSlot(int index, boolean waitForReceivers) {
        if (waitForReceivers) {
            ChannelCore channelCore = this.owner;
            Preconditions.requireNonNull(channelCore);
            // Global position of the slot; with a segment size of 32, segment 2 slot 5 gives 69.
            long length = (ChannelConstants.SEGMENT_SIZE * this.id) + ((long) index);
            if (!channelCore.isClosed()) {
                // wait until the receivers' counter has passed this slot
                while (ChannelCore.receiversCounter.get(channelCore) <= length) {
                }
                int spins = 0;
                while (true) {
                    if (spins >= ChannelConstants.MAX_SPINS) {
                        // mark the senders' counter, wait for both counters to meet, then clear the mark
                        long senders;
                        // The mask drops bits 62 and 63, and the addition sets bit 62, so the
                        // count in the low 62 bits is kept.
                        do {
                            senders = ChannelCore.sendersCounter.get(channelCore);
                        } while (!ChannelCore.sendersCounter.compareAndSet(channelCore, senders, (senders & 0x3fffffffffffffffL) + 0x4000000000000000L));
                        while (true) {
                            long receivers = ChannelCore.receiversCounter.get(channelCore);
                            long current = ChannelCore.sendersCounter.get(channelCore);
                            long count = current & 0x3fffffffffffffffL;
                            boolean marked = (current & 0x4000000000000000L) != 0L;
                            // Reading the receiver counter a second time makes sure it did not
                            // move while the sender counter was read.
                            if (receivers == count && receivers == ChannelCore.receiversCounter.get(channelCore)) {
                                long cleared;
                                do {
                                    cleared = ChannelCore.sendersCounter.get(channelCore);
                                } while (!ChannelCore.sendersCounter.compareAndSet(channelCore, cleared, cleared & 0x3fffffffffffffffL));
                                break;
                            }
                            if (!marked) {
                                // Restores the mark with the same count if it was cleared
                                // meanwhile; a failed swap just leads to another pass.
                                ChannelCore.sendersCounter.compareAndSet(channelCore, current, 0x4000000000000000L + count);
                            }
                        }
                        break;
                    }
                    long receivers = ChannelCore.receiversCounter.get(channelCore);
                    // Only the low 62 bits of the sender counter are compared, so the mark bit is
                    // ignored.
                    if (receivers == (ChannelCore.sendersCounter.get(channelCore) & 0x3fffffffffffffffL) && receivers == ChannelCore.receiversCounter.get(channelCore)) {
                        break;
                    }
                    spins++;
                }
            }
        }
        cleanup();
    }

    public final void setElement(int index, Object element) {
        this.slots.lazySet(index * 2, element);
    }

    public final void setState(int index, HingeState hingeState) {
        this.slots.set((index * 2) + 1, hingeState);
    }

    @Override
    public final int getSegmentSize() {
        return ChannelConstants.SEGMENT_SIZE;
    }

    @Override
    public final void resumeAt(int index, Transformer func) {
        // Indices from SEGMENT_SIZE upward name the same slot from the other side: with a size of
        // 32, index 35 means slot 3 and ends as DONE_RCV, while index 3 ends as DONE_SND and waits
        // in releaseSlot.
        boolean upperHalf = index >= ChannelConstants.SEGMENT_SIZE;
        int slot = upperHalf ? index - ChannelConstants.SEGMENT_SIZE : index;
        Object element = this.slots.get(slot * 2);
        while (true) {
            Object state = getState(slot);
            // If the swap loses, the loop reads the new state and decides again.
            if (state instanceof SendWaiter || (state instanceof WaiterEntry)) {
                if ((casState(state, slot, upperHalf ? ChannelConstants.DONE_RCV : ChannelConstants.DONE_SND))) {
                    setElement(slot, null);
                    releaseSlot(slot, !upperHalf);
                    if (upperHalf) {
                        Preconditions.requireNonNull(this.owner);
                        return;
                    }
                    return;
                }
            } else if (state == ChannelConstants.DONE_RCV || state == ChannelConstants.DONE_SND) {
                // Already settled, so only the element reference is dropped.
                setElement(slot, null);
                if (upperHalf) {
                    Preconditions.requireNonNull(this.owner);
                    return;
                }
                return;
            } else {
                // Interrupted states fall through and the state is read again; closed, buffered
                // and poisoned slots are left alone, and anything else throws.
                if (state != ChannelConstants.INTERRUPTED_SND && state != ChannelConstants.INTERRUPTED_RCV) {
                    if (state != ChannelConstants.CHAN_CLOSED && state != ChannelConstants.IN_BUFFER && state != ChannelConstants.POISONED) {
                        throw new IllegalStateException(("unexpected state: " + state).toString());
                    }
                    return;
                }
            }
        }
    }
}
