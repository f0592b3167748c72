/*
 * Resets state in a gate or controller chosen by kind, but only when the stored stamp still
 * matches. This way a result from an older request cannot clear state that a newer request now
 * owns.
 */
package app.notch;

import java.util.function.Consumer;

public final class CallbackConsumer implements Consumer {
    public final int kind;
    public final AutoCloseable closeable;
    public final long stamp;
    public CallbackConsumer(AutoCloseable closeable, long stamp, int kind) {
        this.kind = kind;
        this.closeable = closeable;
        this.stamp = stamp;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                NotchLayoutGate ns = (NotchLayoutGate) closeable;
                    // The stamp is checked together with the configured service; a match clears
                    // all four fields at once, including service and count.
                    if (ns.state.matches(ns.config.service, stamp)) {
                        ns.state.service = null;
                        ns.state.active = false;
                        ns.state.flagged = false;
                        ns.state.count = 0;
                    }
                break;
            case 1:
                QuickViewController qv = (QuickViewController) closeable;
                // The hide tracker is reset only if it still refers to the host's current service
                // and this stamp.
                if (qv.hideTracker.matches(qv.host.service, stamp)) qv.hideTracker.reset();
                break;
            default:
                NotchExpandGate expandGuard = (NotchExpandGate) closeable;
                // only the request that is still current may clear the flag
                if (expandGuard.version == stamp) expandGuard.scheduled = false;
                break;
        }
    }
}
