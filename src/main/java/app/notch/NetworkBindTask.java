/*
 * Applies one network callback event to the callback's owner. Kind 0 makes this network the active
 * one. Any other kind clears the active network, but only if it is still this one. Both kinds
 * first check isCurrent(requestedAt), so events from an older request are dropped, and both mark
 * the network as not good before publishing the new state.
 */
package app.notch;

import android.net.Network;

public final class NetworkBindTask implements Runnable {
    public final NetworkStateCallback owner;
    public final Network network;
    public final int kind;

    public NetworkBindTask(NetworkStateCallback owner, Network network, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.network = network;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                NetworkStateCallback callback = this.owner;
                if (!callback.owner.isCurrent(callback.requestedAt)) {
                    break;
                }
                callback.owner.activeNetwork = this.network;
                // A newly active network starts as not good; this code never sets it to good.
                callback.owner.activeNetworkGood = false;
                callback.owner.publishState();
                break;
            }
            default: {
                NetworkStateCallback callback = this.owner;
                if (!callback.owner.isCurrent(callback.requestedAt)) {
                    break;
                }
                Network current = callback.owner.activeNetwork;
                // A loss event for a network that has already been replaced leaves the newer
                // active network in place.
                if (!this.network.equals(current)) {
                    break;
                }
                callback.owner.activeNetwork = null;
                callback.owner.activeNetworkGood = false;
                callback.owner.publishState();
            }
        }
    }
}
