/*
 * Implements the helper's compare-and-set operations on a Target by taking the Target's monitor,
 * so each check and write is one step for every caller that also locks that Target. The two node
 * callbacks write a WaitNode's next link and owner thread directly, with no lock.
 */
package app.notch;

// Lock-based implementation of the compare-and-set operations.
public final class AtomicFieldUpdater extends FutureAtomicHelper {
    @Override
    public final void onSnapshotChanged(WaitNode node, WaitNode next) {
        node.next = next;
    }

    @Override
    public final void onThreadChanged(WaitNode node, Thread thread) {
        node.owner = thread;
    }

    @Override
    public final boolean isCompatible(Target target, NodeState expectedInstruction) {
        NodeState cleared = NodeState.CLEARED;
        synchronized (target) {
            if (target.state == expectedInstruction) {
                target.state = cleared;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean replaceValue(Target target, Object expectedValue, Object newValue) {
        synchronized (target) {
            if (target.value == expectedValue) {
                target.value = newValue;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean swapEntry(Target target, WaitNode expectedHead, WaitNode newHead) {
        synchronized (target) {
            if (target.head == expectedHead) {
                target.head = newHead;
                return true;
            }
            return false;
        }
    }

    public AtomicFieldUpdater() {
    }
}
