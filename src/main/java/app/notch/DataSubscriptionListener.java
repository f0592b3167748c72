/*
 * Telephony callback that asks a NetworkStateMonitor to refresh its subscription when the active
 * data subscription changes, but only while the monitor still accepts this listener's id.
 */
package app.notch;

import android.telephony.TelephonyCallback;

public final class DataSubscriptionListener extends TelephonyCallback
        implements TelephonyCallback.ActiveDataSubscriptionIdListener {
    public final NetworkStateMonitor controller;
    public final long subscriptionId;

    public DataSubscriptionListener(NetworkStateMonitor controller, long subscriptionId) {
        this.controller = controller;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public final void onActiveDataSubscriptionIdChanged(int subscriptionId) {
        // The int from the system is not used; the check is on the id fixed at construction.
        if (this.controller.isCurrent(this.subscriptionId)) {
            this.controller.refreshSubscription();
        }
    }
}
