package app.notch;

public final class WaitNode {
  /**
   * Built with the marker constructor, so it never registers a thread.
   */
  public static final WaitNode SENTINEL = new WaitNode(0);
  public volatile WaitNode next;
  public volatile Thread owner;

  public WaitNode() {
    // Every node made with this constructor registers the creating thread.
    TickerState.INSTANCE.onThreadChanged(this, Thread.currentThread());
  }

  /** Creates a node without registering the current thread. */
  public WaitNode(int marker) {}
}
