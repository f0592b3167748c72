/*
 * Forwards signal-strength changes from TelephonyCallback to a NetworkStateMonitor, tagged with
 * values fixed at construction.
 */
package app.notch;

import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

public final class SignalStrengthCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
    public final NetworkStateMonitor sink;
    public final long subscriptionId;
    public final long timestamp;

    public SignalStrengthCallback(NetworkStateMonitor sink, long subscriptionId, long timestamp) {
        this.sink = sink;
        this.subscriptionId = subscriptionId;
        this.timestamp = timestamp;
    }

    @Override // android.telephony.TelephonyCallback.SignalStrengthsListener
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Every callback passes the same subscriptionId and timestamp given to the constructor,
        // not the time of the change.
        this.sink.onSignalStrength(this.subscriptionId, this.timestamp, signalStrength);
    }
}
