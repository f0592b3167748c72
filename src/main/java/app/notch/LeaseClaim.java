package app.notch;

/**
 * A server challenge claim for one lease request: the request key it answers, its nonce, the
 * elapsed-time window it is valid in, and whether the server clock it came with is trusted.
 */
public final class LeaseClaim {
    public final String key;
    public final String nonce;
    public final long startElapsed;
    public final long endElapsed;
    public final boolean flag;

    public LeaseClaim(String key, String nonce, long startElapsed, long endElapsed, boolean flag) {
        this.key = key;
        this.nonce = nonce;
        this.startElapsed = startElapsed;
        this.endElapsed = endElapsed;
        this.flag = flag;
    }
}
