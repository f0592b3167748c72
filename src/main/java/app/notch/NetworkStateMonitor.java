/*
 * Collects battery, clock, Wi-Fi, default-network and cellular signal state into one BatteryState
 * and pushes it to listeners whenever it changes. The first addListener, on the main thread,
 * registers broadcast receivers, a preference listener, network and telephony callbacks and a
 * subscription listener, each stamped with the current generation. Removing the last listener
 * unregisters them and resets the fields. Callbacks check isCurrent, and signal callbacks also
 * check the telephony generation, so late events from an earlier registration are dropped.
 * publishState derives Wi-Fi level and state from cached per-network entries or the connection
 * info, and scheduleRefresh hands a PollingTask, tagged with the request id, to a single-thread
 * executor.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import cook.duo.CookDuoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tracks Wi-Fi, cellular signal and clock state and publishes it to registered listeners.
 */
public final class NetworkStateMonitor {

    /**
     * Created lazily by getInstance; it holds only the application context, not the caller's.
     */
    public static NetworkStateMonitor instance;

    // Bumped on every start and stop so callbacks from an older registration are ignored.
    public long generation;
    // Bumped whenever the subscription-bound signal callbacks are replaced.
    public long telephonyGeneration;
    /**
     * True from the first addListener until the last listener is removed. publishState and
     * refreshSubscription do nothing while it is false, and isCurrent returns false.
     */
    public boolean started;
    /**
     * Receives battery, time, screen, power, Wi-Fi, subscription, airplane and hotspot broadcasts.
     * It is null when registration failed, so teardown skips it.
     */
    public DeviceStateReceiver stateReceiver;
    /**
     * Registered only while started and while the clock preference is on; see updateTimeTick.
     */
    public DeviceStateReceiver timeTickReceiver;
    public SharedPreferences prefs;
    public NetworkStateCallback transportCallback;
    public NetworkStateCallback defaultNetworkCallback;
    /**
     * The default network as read at start; publishState looks up its Wi-Fi entry first.
     */
    public Network activeNetwork;
    public boolean activeNetworkGood;
    public boolean batterySaver;
    public boolean scanBlocked;
    // Bumped whenever the pending refresh is cancelled.
    public long requestId;
    public FutureTask pendingTask;
    public TelephonyManager subscriptionTelephony;
    public SignalStrengthListener legacySignalListener;
    public SignalStrengthCallback signalCallback;
    public DataSubscriptionListener telephonyCallback;
    public SubscriptionChangeListener subscriptionListener;
    /**
     * Telephony callbacks are delivered through this main-looper handler's post, so they run on
     * the main thread like the other state changes. Teardown clears its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<Marker2> listeners = new ArrayList<>();
    /**
     * Insertion order matters, because publishState falls back to the first entries when the
     * active network has none. Each entry keeps when the network was first seen, whether it is
     * validated (expired) and a cached level (selectedIndex).
     */
    public final LinkedHashMap<Network, TimerState> networkStates = new LinkedHashMap<>();
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 7);
    // Single worker with a one-slot queue for status refreshes.
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(1), new NamedDaemonThreadFactory(1));
    /**
     * In these fields, -1 marks an unknown value, and teardown puts each of them back to -1.
     */
    public int networkType = -1;
    public int signalLevel = -1;
    public int subscriptionId = -1;
    public int dataType = -1;
    /**
     * -1 means unknown, 0 means no Wi-Fi network, and 1 means a Wi-Fi network is known or
     * connected, as set in addListener and publishState.
     */
    public int networkPresence = -1;
    /**
     * The last published state. Each new listener receives it at once, and publishState compares
     * new states against it.
     */
    public BatteryState state = BatteryState.initial();
    public final Context context;
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;
    public final TelephonyManager telephonyManager;

    public NetworkStateMonitor(Context context) {
        this.context = context;
        this.wifiManager = context.getSystemService(WifiManager.class);
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.telephonyManager = context.getSystemService(TelephonyManager.class);
    }

    /**
     * Creates the singleton on the first call, using the application context. Later calls ignore
     * their argument and return the same instance.
     */
    public static NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public final void addListener(Marker2 listener) {
        // The listener list and all monitor fields are changed without locks, so registration is
        // confined to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("main thread only");
        }
        // Adding a listener twice keeps one entry, so a single removeListener removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!started) {
            Context appContext = context;
            started = true;
            // Every receiver and callback built during this start captures this generation.
            final long capturedGeneration = ++generation;
            stateReceiver = new DeviceStateReceiver(this, capturedGeneration, 0);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(SubscriptionManager.ACTION_DEFAULT_SUBSCRIPTION_CHANGED);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            try {
                // API 33 and later take an explicit export flag for runtime receivers. The
                // returned sticky intent, such as the last battery broadcast, is fed straight to
                // onReceive, so the state is filled before any new broadcast arrives.
                Intent sticky = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? appContext.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED)
                        : appContext.registerReceiver(stateReceiver, filter);
                if (sticky != null) stateReceiver.onReceive(appContext, sticky);
            } catch (RuntimeException ignored) {
                stateReceiver = null;
            }
            prefs = CompatHelper.getStatusPrefs(appContext);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            updateTimeTick();

            if (connectivityManager != null) {
                transportCallback = new NetworkStateCallback(this, capturedGeneration, 0);
                defaultNetworkCallback = new NetworkStateCallback(this, capturedGeneration, 1);
                try {
                    connectivityManager.registerNetworkCallback(
                            new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .build(),
                            transportCallback);
                } catch (RuntimeException ignored) {
                    transportCallback = null;
                }
                // Seeds networkStates with Wi-Fi networks that already exist. networkPresence
                // becomes 1 if any are found, and 0 if none are found but the Wi-Fi callback is
                // registered; otherwise it stays as it was. On failure it becomes -1 only if no
                // entry exists.
                try {
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    if (allNetworks != null) {
                        for (Network net : allNetworks) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(net);
                            if (capabilities == null
                                    || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                continue;
                            }
                            TimerState state = networkStates.get(net);
                            if (state == null) {
                                state = new TimerState(SystemClock.elapsedRealtime());
                                networkStates.put(net, state);
                            }
                            state.expired = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                            // On API 31 and later the cached level comes from
                            // ContextHelper.signalDbm. A value of -1 makes publishState read the
                            // connection info instead.
                            state.selectedIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? ContextHelper.signalDbm(this, capabilities)
                                    : -1;
                        }
                        if (!networkStates.isEmpty()) networkPresence = 1;
                        else if (transportCallback != null) networkPresence = 0;
                    }
                } catch (RuntimeException ignored) {
                    if (networkStates.isEmpty()) networkPresence = -1;
                }
                try {
                    connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback);
                } catch (RuntimeException ignored) {
                    defaultNetworkCallback = null;
                }
                try {
                    activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities capabilities = activeNetwork != null
                            ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
                    // A validated cellular default network with Internet access.
                    activeNetworkGood = capabilities != null
                            && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                } catch (RuntimeException ignored) {
                    activeNetwork = null;
                    activeNetworkGood = false;
                }
            }
            // The first refresh and the subscription binding run here because started is already
            // true and the generation is set, and both of them check these.
            scheduleRefresh(capturedGeneration);
            refreshSubscription();
            SubscriptionManager subscriptionManager = appContext.getSystemService(SubscriptionManager.class);
            if (subscriptionManager != null) {
                try {
                    subscriptionManager.addOnSubscriptionsChangedListener(
                            subscriptionListener = new SubscriptionChangeListener(this, capturedGeneration));
                } catch (RuntimeException ignored) {
                    subscriptionListener = null;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                TelephonyManager manager = telephonyManager;
                if (manager != null) {
                    try {
                        DataSubscriptionListener callback = new DataSubscriptionListener(this, capturedGeneration);
                        // This callback is registered on the default manager, not on the
                        // per-subscription one bound in refreshSubscription.
                        manager.registerTelephonyCallback(handler::post, callback);
                        telephonyCallback = callback;
                    } catch (RuntimeException ignored) {
                        telephonyCallback = null;
                    }
                }
            }
            // publishState may skip the listeners if nothing differs from the initial state; the
            // new listener still gets the current state just below.
            publishState();
        }
        // Every listener, new or old, receives the current state here, even when the monitor was
        // already running. Each listener must be a CookDuoView, since the cast is applied to all
        // of them.
        BatteryState current = state;
        ((CookDuoView) listener).updateStatus(current);
    }

    /** Rebinds the signal-strength callbacks to the current data subscription when it changes. */
    public final void refreshSubscription() {
        if (started) {
            int dataSubscriptionId;
            // On API 30 and later, a non-negative active data subscription wins; otherwise the
            // default data subscription is used, with any negative id folded to -1. Example:
            // active -1 and default 3 give 3; active 2 gives 2 whatever the default is.
            try {
                dataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                int activeDataSubscriptionId;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activeDataSubscriptionId = SubscriptionManager.getActiveDataSubscriptionId();
                } else {
                    activeDataSubscriptionId = -1;
                }
                if (activeDataSubscriptionId >= 0) {
                    dataSubscriptionId = activeDataSubscriptionId;
                } else if (dataSubscriptionId < 0) {
                    dataSubscriptionId = -1;
                }
            } catch (RuntimeException ignored) {
                dataSubscriptionId = -1;
            }
            // Rebinding happens when the id changes or when no per-subscription manager is held,
            // as after a failed earlier binding.
            if (dataSubscriptionId != subscriptionId || subscriptionTelephony == null) {
                // Stopping first bumps the telephony generation, so callbacks for the old
                // subscription are ignored from this point on.
                stopTelephony();
                subscriptionId = dataSubscriptionId;
                signalLevel = -1;
                if (telephonyManager != null && dataSubscriptionId >= 0) {
                    long capturedGeneration = generation;
                    // This increment follows the one in stopTelephony. The new callbacks capture
                    // it, and it is the only telephony generation that onSignalStrength then
                    // accepts.
                    long capturedTelephony = ++telephonyGeneration;
                    try {
                        TelephonyManager manager = subscriptionTelephony =
                                telephonyManager.createForSubscriptionId(dataSubscriptionId);
                        int sdk = Build.VERSION.SDK_INT;
                        // API 31 and later use a TelephonyCallback posted to the main handler;
                        // older releases use a PhoneStateListener for signal strengths.
                        if (sdk >= 31) {
                            SignalStrengthCallback callback =
                                    new SignalStrengthCallback(this, capturedGeneration, capturedTelephony);
                            manager.registerTelephonyCallback(handler::post, callback);
                            signalCallback = callback;
                        } else {
                            SignalStrengthListener listener = legacySignalListener =
                                    new SignalStrengthListener(this, capturedGeneration, capturedTelephony);
                            subscriptionTelephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                        }
                        // From API 28 the current signal strength can be read directly, so the
                        // level is filled now instead of waiting for the first callback.
                        if (sdk >= 28) {
                            onSignalStrength(capturedGeneration, capturedTelephony,
                                    subscriptionTelephony.getSignalStrength());
                        }
                    } catch (RuntimeException ignored) {
                        stopTelephony();
                        signalLevel = -1;
                    }
                }
                // Published even when no subscription is bound, so listeners see the reset signal
                // level.
                publishState();
            }
        }
    }

    /**
     * Bumping requestId leaves any PollingTask created under the earlier id with a stale id.
     * cancel(true) interrupts a running task, and remove drops one that is still queued.
     */
    public final void cancelPending() {
        requestId += 1L;
        FutureTask task = pendingTask;
        pendingTask = null;
        if (task != null) {
            task.cancel(true);
            executor.remove(task);
        }
    }

    public final boolean isCurrent(long capturedGeneration) {
        return started && generation == capturedGeneration;
    }

    public final void publishState() {
        WifiManager wifi = wifiManager;
        // Does nothing while stopped, so events arriving after teardown publish nothing.
        if (started) {
            int wifiLevel = -1;
            // 1 means enabled and 0 disabled. -1 means unknown, when there is no Wi-Fi manager or
            // the query failed. Only 0 clears the networks and reports Wi-Fi as off.
            int wifiEnabled;
            if (wifi != null) {
                try {
                    wifiEnabled = wifi.isWifiEnabled() ? 1 : 0;
                } catch (RuntimeException ignored) {
                    wifiEnabled = -1;
                }
            } else {
                wifiEnabled = -1;
            }
            if (wifiEnabled == 0) {
                networkStates.clear();
                networkPresence = 0;
            }
            int wifiState;
            if (wifiEnabled != 0) {
                // The active network's own entry wins; the loop below runs only when that entry is
                // missing.
                TimerState current = networkStates.get(activeNetwork);
                if (current == null) {
                    // Take the first known Wi-Fi network, preferring a validated one.
                    for (TimerState candidate : networkStates.values()) {
                        if (current != null && (!candidate.expired || current.expired)) {
                            continue;
                        }
                        current = candidate;
                    }
                }
                int cachedLevel;
                if (current != null) {
                    networkPresence = 1;
                    cachedLevel = current.selectedIndex;
                    // 3 means validated; 2 means not yet validated and first seen under 4000 ms
                    // ago; 4 means seen longer; 1 means no known network; 0 means Wi-Fi is off.
                    // Example: an unvalidated network first seen 2500 ms ago gives 2, and turns
                    // into 4 once 4000 ms have passed.
                    wifiState = current.expired ? 3
                            : SystemClock.elapsedRealtime() - current.startTime < 4000L ? 2 : 4;
                } else {
                    cachedLevel = -1;
                    wifiState = 1;
                }
                // The connection info is queried below API 31, and on newer releases only when a
                // known network has no cached level. Otherwise the cached level is used as is,
                // which is -1 on API 31+ when no network is known.
                if (wifi != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || current != null && cachedLevel < 0)) {
                    try {
                        WifiInfo connectionInfo = wifi.getConnectionInfo();
                        if (connectionInfo != null
                                && connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            networkPresence = 1;
                            wifiLevel = rssiToLevel(connectionInfo.getRssi());
                            if (current == null) {
                                wifiState = 2;
                            }
                        } else if (current != null) {
                            wifiLevel = cachedLevel;
                        }
                    } catch (RuntimeException ignored) {
                    }
                } else {
                    wifiLevel = cachedLevel;
                }
            } else {
                wifiLevel = -1;
                wifiState = 0;
            }
            // With the clock off, the minute is copied from the last state, so time alone never
            // makes a new state. Example: 125,000 ms since the epoch gives minute 2.
            long minute = CallLabels.shouldShowClock(prefs)
                    ? System.currentTimeMillis() / 60000L : state.minute;
            int connection;
            // Battery saver overrides everything with 3. Otherwise the value is 1 when Wi-Fi is
            // present, 2 for a good cellular default network, and 0 for neither.
            if (batterySaver) {
                connection = 3;
            } else {
                connection = networkPresence == 1 ? 1 : activeNetworkGood ? 2 : 0;
            }
            BatteryState next = new BatteryState(
                    networkType, signalLevel, wifiLevel, wifiState, subscriptionId,
                    minute, networkPresence, dataType, connection);
            // Listeners are called only when the new state differs, by equals, from the last one.
            if (!next.equals(state)) {
                state = next;
                // Iterating a copy lets a listener add or remove listeners inside updateStatus
                // without breaking the loop.
                ArrayList<Marker2> copy = new ArrayList<>(listeners);
                for (Marker2 listener : copy) {
                    ((CookDuoView) listener).updateStatus(next);
                }
            }
        }
    }

    public final void scheduleRefresh(long capturedGeneration) {
        // Skipped when the generation is stale or while scanning is blocked.
        if (isCurrent(capturedGeneration) && !scanBlocked) {
            // Cancelling first frees the single queue slot held by an earlier refresh that has not
            // started yet.
            cancelPending();
            long request = requestId;
            FutureTask task = new FutureTask(new PollingTask(this, capturedGeneration, request, 0));
            pendingTask = task;
            try {
                // If the worker is busy and the queue slot is full, the executor's default policy
                // throws. The refresh is then dropped and the pending task cleared.
                executor.execute(task);
            } catch (RuntimeException ignored) {
                pendingTask = null;
                task.cancel(true);
            }
        }
    }

    public final void removeListener(Marker2 listener) {
        listeners.remove(listener);
        // Only the removal that empties the list tears down. It also runs when the listener was
        // never registered, if the list is now empty.
        if (listeners.isEmpty()) {
            // Clearing started and advancing the generation come first, so callbacks arriving
            // during teardown fail isCurrent.
            started = false;
            generation++;
            // Drops telephony callbacks already posted to the main handler.
            handler.removeCallbacksAndMessages(null);
            stopTelephony();
            if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            // With started now false, this unregisters the minute tick receiver; prefs is cleared
            // only afterwards.
            updateTimeTick();
            prefs = null;
            cancelPending();
            // The executor itself stays alive and is reused by the next start.
            executor.getQueue().clear();
            activeNetworkGood = false;
            batterySaver = false;
            scanBlocked = false;
            if (stateReceiver != null) {
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (RuntimeException ignored) {
                }
            }
            stateReceiver = null;
            if (connectivityManager != null) {
                try {
                    if (transportCallback != null) {
                        connectivityManager.unregisterNetworkCallback(transportCallback);
                    }
                } catch (RuntimeException ignored) {
                }
                try {
                    if (defaultNetworkCallback != null) {
                        connectivityManager.unregisterNetworkCallback(defaultNetworkCallback);
                    }
                } catch (RuntimeException ignored) {
                }
            }
            if (telephonyCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                TelephonyManager manager = telephonyManager;
                if (manager != null) {
                    try {
                        manager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            if (subscriptionListener != null) {
                try {
                    SubscriptionManager subscriptionManager =
                            context.getSystemService(SubscriptionManager.class);
                    if (subscriptionManager != null) {
                        subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionListener);
                    }
                } catch (RuntimeException ignored) {
                }
            }
            subscriptionListener = null;
            transportCallback = null;
            defaultNetworkCallback = null;
            telephonyCallback = null;
            activeNetwork = null;
            networkStates.clear();
            networkType = -1;
            signalLevel = -1;
            subscriptionId = -1;
            dataType = -1;
            networkPresence = -1;
            // The next first listener starts from the initial state, as a fresh monitor would.
            state = BatteryState.initial();
        }
    }

    public final void onSignalStrength(long capturedGeneration, long capturedTelephony, SignalStrength strength) {
        // Both generations must match, so a reading from an older registration or an older
        // subscription is ignored.
        if (isCurrent(capturedGeneration) && telephonyGeneration == capturedTelephony) {
            int level = strength == null ? -1 : strength.getLevel();
            // A null strength or a level outside 0..4 becomes -1. Example: 3 stays 3, and 5
            // becomes -1.
            signalLevel = strength != null && level >= 0 && level <= 4 ? level : -1;
            publishState();
        }
    }

    /** Registers the minute tick receiver only while the clock is shown. */
    public final void updateTimeTick() {
        boolean enabled = started && CallLabels.shouldShowClock(prefs);
        // Registration is skipped while a receiver is already held, so repeated calls keep a
        // single receiver.
        if (enabled && timeTickReceiver == null) {
            // This receiver captures the current generation, like the other receivers.
            DeviceStateReceiver receiver = new DeviceStateReceiver(this, generation, 1);
            try {
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                timeTickReceiver = receiver;
            } catch (RuntimeException ignored) {
                timeTickReceiver = null;
            }
        } else if (!enabled) {
            DeviceStateReceiver receiver = timeTickReceiver;
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (RuntimeException ignored) {
                }
                timeTickReceiver = null;
            }
        }
    }

    /** Maps an RSSI value to a 1..3 bar level, or -1 when unknown. */
    public final int rssiToLevel(int rssi) {
        // Values at or below -127 and at or above 0 are treated as no reading.
        if (rssi <= -127 || rssi >= 0 || wifiManager == null) return -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int level = wifiManager.calculateSignalLevel(rssi);
                int max = wifiManager.getMaxSignalLevel();
                // Scales the platform level onto 0..2 with rounding and adds 1. Example with max
                // 4: levels 0, 1, 2, 3 and 4 give 1, 2, 2, 3 and 3.
                return max <= 0 || level < 0 || level > max
                        ? -1 : Math.min(3, ((level * 2 + max / 2) / max) + 1);
            }
            // Before API 30 the level is computed in five buckets, 0..4, and then mapped with the
            // same formula as for max 4.
            int level = WifiManager.calculateSignalLevel(rssi, 5);
            return level < 0 || level > 4 ? -1 : Math.min(3, ((level * 2 + 2) / 4) + 1);
        } catch (RuntimeException ignored) {
            return -1;
        }
    }

    public final void stopTelephony() {
        // The bump makes callbacks already in flight for the old subscription fail the telephony
        // generation check in onSignalStrength.
        telephonyGeneration += 1L;
        TelephonyManager manager = subscriptionTelephony;
        if (manager != null) {
            try {
                SignalStrengthCallback callback = signalCallback;
                if (callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    manager.unregisterTelephonyCallback(callback);
                }
            } catch (RuntimeException ignored) {
            }
            try {
                SignalStrengthListener listener = legacySignalListener;
                if (listener != null) {
                    // Listening with 0 events stops all updates for this listener.
                    subscriptionTelephony.listen(listener, 0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        // The signal level is left unchanged here; both callers reset it themselves.
        subscriptionTelephony = null;
        legacySignalListener = null;
        signalCallback = null;
    }
}
