package app.notch;

/** The posted frame tick of an AuthorityNode of kind 10 (kind 15): runs the node's HostMeasurer. */
public final class HostTask implements Runnable {
    public final AuthorityNode node;
    public final int kind;

    public HostTask(AuthorityNode node, int kind) {
        this.node = node;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((HostMeasurer) this.node.second).tick();
    }
}
