/*
 * Passes each signal-strength change to the NetworkStateMonitor together with the two long values
 * fixed at construction.
 */
package app.notch;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public final class SignalStrengthListener extends PhoneStateListener {
    public final long firstValue;
    public final NetworkStateMonitor owner;
    public final long secondValue;

    public SignalStrengthListener(NetworkStateMonitor networkStateMonitor, long first, long second) {
        this.owner = networkStateMonitor;
        this.firstValue = first;
        this.secondValue = second;
    }

    @Override // android.telephony.PhoneStateListener
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        this.owner.onSignalStrength(this.firstValue, this.secondValue, signalStrength);
    }
}
