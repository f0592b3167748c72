package app.notch;

/**
 * The three fields of a future that AppHolder's compare-and-set helpers update: the listener
 * state, the result value and the head of the waiter list.
 */
public class Target {
    public volatile NodeState state;
    public volatile Object value;
    public volatile WaitNode head;
}
