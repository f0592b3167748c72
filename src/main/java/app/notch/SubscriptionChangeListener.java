/*
 * Forwards subscription-change callbacks to NetworkStateMonitor only while this listener's id is
 * still current, so a listener left from an earlier registration triggers no refresh.
 */
package app.notch;

import android.telephony.SubscriptionManager;

public final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener {
    public final NetworkStateMonitor owner;
    public final long subscriptionId;

    public SubscriptionChangeListener(NetworkStateMonitor owner, long subscriptionId) {
        this.owner = owner;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public final void onSubscriptionsChanged() {
        NetworkStateMonitor monitor = this.owner;
        if (monitor.isCurrent(this.subscriptionId)) {
            monitor.refreshSubscription();
        }
    }
}
