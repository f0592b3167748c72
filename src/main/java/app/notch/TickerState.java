package app.notch;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The compare-and-set helper shared by every future and its waiters: field updaters when the
 * runtime allows them, otherwise the lock-based AtomicFieldUpdater.
 */
public final class TickerState {
    public static final FutureAtomicHelper INSTANCE;

    static {
        FutureAtomicHelper helper;
        try {
            // FieldUpdaterQueue writes a waiter's thread through its first updater and the
            // waiter's next link through its second one.
            helper = new FieldUpdaterQueue(
                    AtomicReferenceFieldUpdater.newUpdater(WaitNode.class, Thread.class, "owner"),
                    AtomicReferenceFieldUpdater.newUpdater(WaitNode.class, WaitNode.class, "next"),
                    AtomicReferenceFieldUpdater.newUpdater(Target.class, WaitNode.class, "head"),
                    AtomicReferenceFieldUpdater.newUpdater(Target.class, NodeState.class, "state"),
                    AtomicReferenceFieldUpdater.newUpdater(Target.class, Object.class, "value"));
        } catch (Throwable reflectionFailure) {
            helper = new AtomicFieldUpdater();
        }
        INSTANCE = helper;
    }

    private TickerState() {
    }
}
