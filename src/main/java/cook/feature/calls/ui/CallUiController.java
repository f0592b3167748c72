package cook.feature.calls.ui;

import android.telephony.SubscriptionInfo;
import android.view.View;

import app.notch.ContactLease;
import app.notch.QuickContactRunnable;
import app.notch.TaggedHolder;

import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * The quick-contact call UI: shows the SIM chooser over CookQuickContactActivity and places the
 * lease's call on the chosen subscription. Closing it releases the chooser and cancels a lease
 * that never placed its call.
 */
public final class CallUiController implements AutoCloseable {
    public ContactLease lease;
    public CallActionWindows windows;
    public boolean closed;

    public CallUiController(ContactLease lease) {
        this.lease = lease;
    }

    /**
     * Rows report the chosen subscription id to a TaggedHolder, which calls dispatch; a chooser
     * dismissed without a choice runs QuickContactRunnable kind 1.
     */
    public final void showSimChooser(CookQuickContactActivity activity, View pageRoot,
            List<SubscriptionInfo> subscriptions, String number) {
        if (closed) {
            throw new IllegalStateException("Call UI is closed");
        }
        if (windows == null) {
            windows = new CallActionWindows(activity, pageRoot, new TaggedHolder(activity, 0, subscriptions));
        }
        windows.selectSim(subscriptions, number, new QuickContactRunnable(activity, 1));
    }

    /** Places the call on subscriptionId, which must be one of subscriptions. */
    public final void dispatch(CookQuickContactActivity activity, List subscriptions, int subscriptionId) {
        place(activity, (List<SubscriptionInfo>) subscriptions, subscriptionId);
    }

    /** Places the call without a chosen subscription (the system default decides). */
    public final void dispatchDefault(CookQuickContactActivity activity, List<SubscriptionInfo> subscriptions) {
        place(activity, subscriptions, null);
    }

    private void place(CookQuickContactActivity activity, List<SubscriptionInfo> subscriptions,
            Integer subscriptionId) {
        ContactLease current = lease;
        if (closed || current == null) {
            throw new CancellationException("Call UI released");
        }
        current.placeCall(activity, subscriptions, subscriptionId);
        // A placed call ends the lease, which also finishes the activity.
        lease = null;
        current.retire(null);
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;
        CallActionWindows current = windows;
        windows = null;
        if (current != null) {
            current.close();
        }
        ContactLease pending = lease;
        lease = null;
        if (pending != null) {
            pending.cancel();
        }
    }
}
