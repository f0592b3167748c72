/*
 * Implements FutureAtomicHelper's atomic operations through five AtomicReferenceFieldUpdater
 * instances supplied by the caller. Plain stores use lazySet, an ordered write without a full
 * fence. The three compare operations retry compareAndSet while the field still holds the expected
 * reference and report false as soon as it holds another. Which field each updater touches is
 * fixed by how the caller builds it.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FieldUpdaterQueue extends FutureAtomicHelper {
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater nextUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater threadUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater stateUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater firstUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater valueUpdater;

    public FieldUpdaterQueue(java.util.concurrent.atomic.AtomicReferenceFieldUpdater nextUpdater, java.util.concurrent.atomic.AtomicReferenceFieldUpdater threadUpdater, java.util.concurrent.atomic.AtomicReferenceFieldUpdater stateUpdater, java.util.concurrent.atomic.AtomicReferenceFieldUpdater firstUpdater, java.util.concurrent.atomic.AtomicReferenceFieldUpdater valueUpdater) {
        this.nextUpdater = nextUpdater;
        this.threadUpdater = threadUpdater;
        this.stateUpdater = stateUpdater;
        this.firstUpdater = firstUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void onSnapshotChanged(WaitNode waiter, WaitNode next) {
        // The node goes through threadUpdater, and the thread in the next method goes through
        // nextUpdater; each updater's field type must accept the value passed.
        this.threadUpdater.lazySet(waiter, next);
    }

    @Override
    public final void onThreadChanged(WaitNode waiter, Thread thread) {
        this.nextUpdater.lazySet(waiter, thread);
    }

    @Override
    public final boolean isCompatible(Target promise, NodeState from) {
        NodeState to = NodeState.EMPTY;
        do {
            // Swaps from for NodeState.EMPTY. The loop repeats only while the field still holds
            // from, so false means another value was already there. Comparison is by reference.
            if (this.firstUpdater.compareAndSet(promise, from, to)) return true;
        } while (this.firstUpdater.get(promise) == from);
        return false;
    }

    @Override
    public final boolean replaceValue(Target promise, Object expected, Object newObj) {
        do {
            // Same loop for the stored value: true on a successful swap, false once the field
            // holds something other than expected.
            if (this.valueUpdater.compareAndSet(promise, expected, newObj)) return true;
        } while (this.valueUpdater.get(promise) == expected);
        return false;
    }

    @Override
    public final boolean swapEntry(Target promise, WaitNode expected, WaitNode next) {
        do {
            // Same loop for the waiter list head.
            if (this.stateUpdater.compareAndSet(promise, expected, next)) return true;
        } while (this.stateUpdater.get(promise) == expected);
        return false;
    }
}
