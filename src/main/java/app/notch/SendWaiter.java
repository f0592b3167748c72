package app.notch;

/**
 * A sender or receiver suspended on a channel slot; a slot state that is one (or a WaiterEntry
 * around one) still has someone to resume.
 */
public interface SendWaiter {
}
