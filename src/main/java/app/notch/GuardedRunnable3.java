/*
 * Runs a queued refresh only if the queue is ready and its active token is still this token. In
 * that case it sends an update with FlagSupplier(0) to the host's updater.
 */
package app.notch;

public final class GuardedRunnable3 implements Runnable {
    public final int kind;
    public final NotifQueue owner;
    public final  Object token;
    public GuardedRunnable3(NotifQueue owner,  Object token, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The token is compared by identity, so an equal but different token object counts
                // as stale.
                if (owner.isReady() && owner.getActiveToken() == token)
                    owner.host.host.updater.update(null, new FlagSupplier(0));
                break;
            default:
                if (owner.isReady() && owner.getActiveToken() == token) owner.host.host.updater.update(null, new FlagSupplier(0));
                break;
        }
    }
}
