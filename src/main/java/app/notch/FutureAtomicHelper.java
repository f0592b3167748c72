package app.notch;

/**
 * The compare-and-set operations a future and its waiters need; TickerState picks the
 * implementation the runtime allows.
 */
public abstract class FutureAtomicHelper {
    public abstract void onSnapshotChanged(WaitNode waiter, WaitNode next);

    public abstract void onThreadChanged(WaitNode waiter, Thread thread);

    public abstract boolean isCompatible(Target future, NodeState expect);

    public abstract boolean replaceValue(Target future, Object expect, Object update);

    public abstract boolean swapEntry(Target future, WaitNode expect, WaitNode update);
}
