/*
 * Turns each network callback into a task posted on the owner's handler, so no work runs inline in
 * the callback. With kind 0, capability changes post MultiTaskRunnable2 and losses post
 * TaskRunnable4. Other kinds post a LoadTask carrying the construction time stamp and post
 * NetworkBindTask on loss. Only kind 1 handles onAvailable itself, by posting NetworkBindTask;
 * other kinds pass it to the superclass.
 */
package app.notch;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final long requestedAt;
    public final NetworkStateMonitor owner;
    public final int kind;

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Handler handler = this.owner.handler;
        switch (this.kind) {
            case 0:
                handler.post(new MultiTaskRunnable2(1, this, networkCapabilities, network, false));
                return;

            default:
                long j = this.requestedAt;
                // Besides the callback's network and capabilities, the LoadTask gets the
                // requestedAt stamp fixed at construction.
                LoadTask loadTask = new LoadTask(this, j, network, networkCapabilities, 3);
                handler.post(loadTask);
        }
    }

    @Override
    public void onAvailable(Network network) {
        switch (this.kind) {
            case 1:
                this.owner.handler.post(new NetworkBindTask(this, network, 0));
                return;

            default:
                super.onAvailable(network);
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (this.kind) {
            case 0:
                this.owner.handler.post(new TaskRunnable4(this, 10, network));
                return;

            default:
                this.owner.handler.post(new NetworkBindTask(this, network, 1));
        }
    }

    public NetworkStateCallback(NetworkStateMonitor target, long stamp, int kind) {
        this.kind = kind;
        this.owner = target;
        this.requestedAt = stamp;
    }
}
