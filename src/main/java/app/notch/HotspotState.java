package app.notch;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Whether the device's own Wi-Fi hotspot is on. Fed by the WIFI_AP_STATE_CHANGED broadcast once
 * registered, and by the hotspot island's polling. Main thread, except the queries.
 */
public abstract class HotspotState {
    private static final String TAG = "CookHotspotState";
    // WifiManager's hidden WIFI_AP_STATE_* values.
    private static final int AP_DISABLING = 10;
    private static final int AP_DISABLED = 11;
    private static final int AP_ENABLING = 12;
    private static final int AP_ENABLED = 13;

    public static Context context;
    public static Context appContext;
    public static ConnectivityReceiver receiver;
    public static boolean registered;
    public static volatile boolean active;
    /** True while the hotspot is switching on or off. */
    public static volatile boolean pending;
    public static volatile int lastState = -1;
    /** Name of the tethering interface last seen up, or "". */
    public static volatile String lastInterface = "";

    /** Listens for hotspot state broadcasts; a second call while registered does nothing. */
    public static void register(Context service) {
        if (registered || service == null) {
            return;
        }
        Context app = service.getApplicationContext();
        appContext = app;
        ConnectivityReceiver stateReceiver = new ConnectivityReceiver(1);
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(stateReceiver, filter);
            }
            receiver = stateReceiver;
            context = app;
            registered = true;
        } catch (RuntimeException e) {
            Log.w(TAG, "hotspot state receiver not registered", e);
        }
        int state = queryWifiApEnabled(app);
        if (state >= 0) {
            reportState("register_wifi_ap_state", state == 1);
        }
    }

    /** The broadcast state while registered; otherwise a direct query (unknown counts as off). */
    public static boolean isActive(Context service) {
        if (registered) {
            return active;
        }
        return service != null && queryWifiApEnabled(service) == 1;
    }

    public static void onWifiApStateChanged(int wifiState) {
        lastState = wifiState;
        pending = wifiState == AP_ENABLING || wifiState == AP_DISABLING;
        if (wifiState == AP_ENABLED) {
            reportState("broadcast_wifi_ap_state", true);
        } else if (wifiState == AP_DISABLED) {
            reportState("broadcast_wifi_ap_state", false);
        }
    }

    public static void reportState(String source, boolean enabled) {
        if (active != enabled) {
            Log.d(TAG, "hotspot " + (enabled ? "on" : "off") + " from " + source);
        }
        active = enabled;
    }

    /** 1 when the Wi-Fi hotspot is on, 0 when off, -1 when the state cannot be read. */
    public static int queryWifiApEnabled(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return -1;
            }
            Object state = wifi.getClass().getMethod("getWifiApState").invoke(wifi);
            if (state instanceof Integer) {
                int value = (Integer) state;
                if (value == AP_ENABLED) return 1;
                if (value == AP_DISABLED || value == AP_DISABLING) return 0;
            }
            Object enabled = wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
            if (enabled instanceof Boolean) {
                return (Boolean) enabled ? 1 : 0;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "wifi ap state unreadable: " + e);
        }
        return -1;
    }

    /** True when a tethering network interface (ap*, softap*, swlan*) is up. */
    public static boolean hasTetheredInterface(Context context) {
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = iface.getName();
                if (name != null && iface.isUp() && (name.startsWith("ap") || name.startsWith("softap")
                        || name.startsWith("swlan"))) {
                    lastInterface = name;
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "network interfaces unreadable: " + e);
        }
        lastInterface = "";
        return false;
    }

    /**
     * The hotspot state some vendors keep in settings: 1 on, 0 off, -1 when no such setting is
     * there. A state key holds WifiManager's AP states, an enabled key holds 1 or 0.
     */
    public static int getWifiApStateFromSettings(Context context) {
        android.content.ContentResolver resolver = context.getContentResolver();
        String[] stateKeys = {"wifi_ap_state", "softap_state"};
        for (String key : stateKeys) {
            int value = android.provider.Settings.Global.getInt(resolver, key, -1);
            if (value == AP_ENABLED || value == AP_ENABLING) return 1;
            if (value == AP_DISABLED || value == AP_DISABLING) return 0;
        }
        String[] enabledKeys = {"wifi_ap_enabled", "soft_ap_enabled"};
        for (String key : enabledKeys) {
            int value = android.provider.Settings.Global.getInt(resolver, key, -1);
            if (value == 0 || value == 1) return value;
        }
        return -1;
    }
}
