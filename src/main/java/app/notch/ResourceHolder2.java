/*
 * Holds a fixed ResourceHost and two volatile references whose writes are visible across threads.
 */
package app.notch;

public final class ResourceHolder2 {
    public volatile NotchSettings snapshot;
    public volatile AuthorityNode cache;
    public final ResourceHost host;

    public ResourceHolder2(ResourceHost host) {
        this.host = host;
    }
}
