package app.notch;

/** One link of a chain: its value and the link after it. */
public final class ChainNode {
    public final Object value;
    public ChainNode next;

    public ChainNode(Object value, ChainNode next) {
        this.value = value;
        this.next = next;
    }
}
