/*
 * Wraps a SendWaiter; toString prints it inside a "WaiterEB(...)" label.
 */
package app.notch;

public final class WaiterEntry {

    public final SendWaiter waiter;

    public WaiterEntry(SendWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + waiter + ")";
    }
}
