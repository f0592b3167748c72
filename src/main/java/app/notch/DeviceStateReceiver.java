/*
 * Receives broadcasts for one NetworkStateMonitor registration, identified by a generation number.
 * Once the monitor has moved to another generation, any broadcast that arrives is dropped. In mode
 * 0 it writes hotspot, screen, battery, power, Wi-Fi, signal, clock and subscription broadcasts
 * into the monitor's shared fields and then calls publishState. Every other mode only republishes.
 * The action strings are all distinct, so each broadcast runs at most one branch before the
 * publish.
 */
package app.notch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Map;

public final class DeviceStateReceiver extends BroadcastReceiver {
    /**
     * Selects the onReceive path: 0 updates the monitor from the broadcast, and any other value
     * only republishes.
     */
    public final int mode;
    public final NetworkStateMonitor owner;
    public final long generation;

    public DeviceStateReceiver(NetworkStateMonitor networkStateMonitor, long generation, int mode) {
        this.mode = mode;
        this.owner = networkStateMonitor;
        this.generation = generation;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                NetworkStateMonitor networkStateMonitor = this.owner;
                long currentGeneration = this.generation;
                // A receiver left over from an older registration fails this check and returns
                // without touching the monitor.
                if (networkStateMonitor.isCurrent(currentGeneration)) {
                    String action = intent.getAction();
                    // Stays -1 unless the WifiManager answers, so an unknown Wi-Fi state never
                    // clears the tracked networks.
                    int wifiState = -1;
                    boolean knownApState = false;
                    if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                        int intExtra = intent.getIntExtra("wifi_state", -1);
                        // Values 10 to 14 are the WifiManager hotspot states. Anything else,
                        // including the -1 default when the extra is missing, takes the refresh
                        // path instead.
                        if (intExtra >= 10 && intExtra <= 14) {
                            knownApState = true;
                        }
                        if (knownApState) {
                            networkStateMonitor.cancelPending();
                            networkStateMonitor.scanBlocked = true;
                            // Every known state cancels pending work and blocks scanning.
                            // batterySaver becomes true only for 13, WIFI_AP_STATE_ENABLED.
                            networkStateMonitor.batterySaver = intExtra == 13;
                        } else {
                            networkStateMonitor.scheduleRefresh(currentGeneration);
                        }
                    }
                    if ("android.intent.action.SCREEN_ON".equals(action)) {
                        networkStateMonitor.scheduleRefresh(currentGeneration);
                    }
                    if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                        // Worked example: level 45 and scale 200 give 4500 / 200 = 22. The long
                        // multiply keeps level times 100 from overflowing. A scale of zero or
                        // less, a missing level, or a level above scale yields -1.
                        int intExtra2 = intent.getIntExtra("level", -1);
                        int intExtra3 = intent.getIntExtra("scale", -1);
                        // Battery level as a percentage, or -1 when the extras are unusable.
                        networkStateMonitor.networkType = (intExtra3 <= 0 || intExtra2 < 0 || intExtra2 > intExtra3) ? -1 : (int) ((intExtra2 * 100L) / intExtra3);
                        int intExtra4 = intent.getIntExtra("plugged", -1);
                        // A negative value means the extra was absent, so the last plugged flag is
                        // kept. Any nonzero plug type counts as 1.
                        if (intExtra4 >= 0) {
                            networkStateMonitor.dataType = intExtra4 != 0 ? 1 : 0;
                        }
                    }
                    if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
                        networkStateMonitor.dataType = 1;
                    }
                    if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                        networkStateMonitor.dataType = 0;
                    }
                    if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                        try {
                            WifiManager wifiManager = networkStateMonitor.wifiManager;
                            if (wifiManager != null) {
                                wifiState = wifiManager.isWifiEnabled() ? 1 : 0;
                            }
                        } catch (RuntimeException unused) {
                        }
                        // Only a definite "disabled" answer drops every tracked network and resets
                        // presence to 0. A missing manager or a thrown exception leaves both as
                        // they were.
                        if (wifiState == 0) {
                            networkStateMonitor.networkStates.clear();
                            networkStateMonitor.networkPresence = 0;
                        }
                    }
                    // Refreshed only on Android 12 (S) and later. Each tracked network gets its
                    // value from ContextHelper.signalDbm. It gets -1 when capabilities are null or
                    // the lookup throws, so one failing network does not stop the loop.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && "android.net.wifi.RSSI_CHANGED".equals(action)) {
                        ConnectivityManager connectivityManager = networkStateMonitor.connectivityManager;
                        if (connectivityManager != null) {
                            for (Map.Entry<Network, TimerState> entry : networkStateMonitor.networkStates.entrySet()) {
                                try {
                                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(entry.getKey());
                                    entry.getValue().selectedIndex = networkCapabilities == null ? -1 : ContextHelper.signalDbm(networkStateMonitor, networkCapabilities);
                                } catch (RuntimeException unused2) {
                                    entry.getValue().selectedIndex = -1;
                                }
                            }
                        }
                    }
                    if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                        // A clock or time zone change discards the accumulated BatteryState and
                        // starts again from the initial one.
                        networkStateMonitor.state = BatteryState.initial();
                    }
                    if ("android.telephony.action.DEFAULT_SUBSCRIPTION_CHANGED".equals(action) || "android.intent.action.AIRPLANE_MODE".equals(action)) {
                        networkStateMonitor.refreshSubscription();
                    }
                    // Runs for every action in mode 0, including actions that none of the branches
                    // above recognise.
                    networkStateMonitor.publishState();
                    return;
                }
                return;
            default:
                NetworkStateMonitor networkStateMonitor2 = this.owner;
                if (networkStateMonitor2.isCurrent(this.generation)) {
                    networkStateMonitor2.publishState();
                    return;
                }
                return;
        }
    }
}
