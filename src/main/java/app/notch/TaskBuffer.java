/*
 * Holds up to 128 queued tasks in a ring of atomic slots, addressed by ever-growing producer and
 * consumer counters masked with 127, and counts how many buffered tasks have taskMode 1. takeFirst
 * removes tasks from the consumer end, while takeAt removes the task at one chosen position and
 * leaves its slot empty. Static field updaters give lock-free compare-and-set access to the
 * volatile counters.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class TaskBuffer {
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater;
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater;
    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater;
    public static final AtomicIntegerFieldUpdater producerIndexUpdater;
    private volatile int blockingTasksInBuffer;
    private volatile int consumerIndex;
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;
    public final AtomicReferenceArray slots;

    static {
        lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskBuffer.class, Object.class, "lastScheduledTask");
        producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskBuffer.class, "producerIndex");
        consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskBuffer.class, "consumerIndex");
        blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskBuffer.class, "blockingTasksInBuffer");
    }

    public TaskBuffer() {
        this.slots = new AtomicReferenceArray(128);
    }

    public final QueuedTask takeFirst() {
        while (true) {
            int currentConsumerIndex = consumerIndexUpdater.get(this);
            // Equal counters mean the buffer is empty; the subtraction keeps working after the int
            // counters wrap.
            if (currentConsumerIndex - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            int index = currentConsumerIndex & 127;
            // A lost CAS means another consumer claimed this index, so the loop restarts with
            // fresh counters. Example: counter 130 maps to slot 130 & 127 = 2.
            if (!consumerIndexUpdater.compareAndSet(this, currentConsumerIndex, currentConsumerIndex + 1)) {
            } else {
                QueuedTask task = (QueuedTask) this.slots.getAndSet(index, null);
                // A null slot after a successful claim means takeAt already removed that task, so
                // the claimed index is skipped and the loop moves on.
                if (task == null) {
                } else {
                    if (task.taskContext.taskMode == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return task;
                }
            }
        }
    }

    /**
     * Takes the task at one cursor only if its taskMode-1 status equals blocking. The CAS is
     * retried while the slot still holds the same task, and null is returned once another thread
     * has removed or replaced it.
     */
    public final QueuedTask takeAt(int producerCursor, boolean blocking) {
        int index = producerCursor & 127;
        AtomicReferenceArray txnId = this.slots;
        QueuedTask task = (QueuedTask) txnId.get(index);
        if (task == null || ((task.taskContext.taskMode == 1) != blocking)) {
            return null;
        }
        do {
            if (txnId.compareAndSet(index, task, null)) {
                if (blocking) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return task;
            }
        } while (txnId.get(index) == task);
        return null;
    }
}
