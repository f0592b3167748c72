/*
 * Static, process-wide state for answering feature checks from a cached LeaseState and a snapshot
 * of lease-related preferences, both tied to the current application context. snapshot issues
 * WindowKey values stamped with the commit counter, the generation and versionCounter; a new
 * application context bumps the generation and clears cachedLease, preferenceStore and policyRef.
 * isCurrent checks a key against those counters, verifyLease caches a consistent preference copy,
 * and resolveState combines the two. checkCached and checkAllowed read policyRef and clear it when
 * validation fails, and refresh posts a deferred main-thread task only when refreshQueued flips
 * from false to true.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SettingsHelper {
    /**
     * Eight slots indexed by event type; recordEvent ignores types outside 0 to 7.
     */
    public static final AtomicLongArray counters = new AtomicLongArray(8);
    public static final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();
    public static final AtomicLong hotspotStartedAt = new AtomicLong();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents duplicate posts: refresh posts only when it flips this from false to true, and code
     * in this class only ever sets it to true.
     */
    public static final AtomicBoolean refreshQueued = new AtomicBoolean();
    public static final AtomicReference<ContextConfig2> serviceState = new AtomicReference<>();
    /**
     * Incremented each time snapshot sees a new application context; WindowKey.windowStart carries
     * this value.
     */
    public static final AtomicLong generation = new AtomicLong();
    public static final Object lock = new Object();
    /**
     * Incremented when verifyLease replaces an existing cached entry; resolveState builds keys
     * with the current value.
     */
    public static final AtomicLong versionCounter = new AtomicLong();
    public static final AtomicBoolean flagged = new AtomicBoolean();
    public static final AtomicReference<Object> pendingState = new AtomicReference<>();

    public static final RequestScheduler requestQueue = new RequestScheduler(
        new PlatformAdapter(23), 
        Executors.newSingleThreadExecutor(new NamedThreadFactory2(2)), 
        new PlatformAdapter(24));

    /**
     * Every write in this class sets it to null, either when a check finds the policy invalid or
     * when the context changes.
     */
    public static final AtomicReference<LeaseState> policyRef = new AtomicReference<>();

    // Publishes the latest application context and posts a single refresh to the main thread.
    public static void refresh(Context context, boolean forceRefresh) {
        if (context == null) return;

        Context appContext = context.getApplicationContext();
        while (true) {
            ContextConfig2 current = serviceState.get();
            // The active flag survives only for the same, already active application context, or
            // when forced. For example, if context A is stored as active, refresh(A, false) keeps
            // it true, while refresh(B, false) stores B as inactive.
            boolean newActive = forceRefresh || current != null && 
                                current.context == appContext && 
                                current.active;
            ContextConfig2 updated = new ContextConfig2(appContext, newActive);

            // A failed compareAndSet means another thread swapped serviceState, so the loop reads
            // it again and retries.
            if (serviceState.compareAndSet(current, updated)) {
                if (refreshQueued.compareAndSet(false, true)) {
                    mainHandler.post(new DeferredTask3(4));
                }
                return;
            }
            if (serviceState.get() != current) continue;
        }
    }

    public static TimedRequest request(Context context, NotifCondition condition, 
                                      ResultCallback2 callback, long timeout) {
        return requestQueue.enqueue(snapshot(context), condition, callback, timeout);
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        // A null context or a failed read yields false, not defaultValue.
        if (context == null) return false;
        try {
            PreferenceStores store = preferenceStore;
            SharedPreferences prefs = store != null ? store.prefs : null;
            if (prefs != null) return prefs.getBoolean(key, defaultValue);
        } catch (Throwable ignored) {
            return false;
        }
        // Without a loaded store, a refresh is requested and the caller gets defaultValue.
        refresh(context, false);
        return defaultValue;
    }

    public static boolean isActive(Context context) {
        // Feature 4 must be allowed and SiriSettings must not report a recent install.
        return checkAllowed(context, 4) && !SiriSettings.isRecentlyInstalled(context);
    }

    public static volatile PrefListenerEntry cachedLease;
    public static volatile PreferenceStores preferenceStore;
    public static volatile long lastCheckedAt;
    public static volatile Context appContext;

    public static boolean contains(String str, String[] items) {
        for (String item : items)
            if (str.equals(item)) return true;
        return false;
    }

    public static boolean isPersistedKey(String key) {
        return "signed_capability_lease".equals(key) ||
               key.startsWith("accepted_") ||
               key.startsWith("anchor_") ||
               "release_id".equals(key) ||
               "device_binding_digest".equals(key);
    }

    public static boolean hasStore() {
        return preferenceStore != null;
    }

    /**
     * Only null, String, Long, Integer and Boolean pass. A Float or a string set throws, and
     * verifyLease turns that into false.
     */
    public static void checkPreferenceType(Object value) {
        if (value == null || value instanceof String || 
            value instanceof Long || value instanceof Integer || 
            value instanceof Boolean) return;
        throw new IllegalArgumentException("unexpected preference type");
    }

    public static long longOrDefault(long defaultValue, Object value) {
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    /**
     * Only keys present in the source are copied, so a missing key and a key mapped to null stay
     * distinct in the copy.
     */
    public static java.util.HashMap copyKeys(Map source, String[] keys) {
        java.util.HashMap copy = new java.util.HashMap();
        for (String key : keys) {
            if (source.containsKey(key)) {
                Object value = source.get(key);
                checkPreferenceType(value);
                copy.put(key, value);
            }
        }
        return copy;
    }

    // Caches a snapshot of the lease-related preferences once they were read without a concurrent commit.
    public static boolean verifyLease(WindowKey key, PreferenceStores store) {
        if (!isCurrent(key) || EditorCommit.durableUnconfirmed) return false;
        
        PrefListenerEntry latestEntry = cachedLease;
        // The commit sequence is read before the three getAll calls and compared again after them.
        long sequence = EditorCommit.COMMIT_COUNTER.get();
        Map initialPrefs, currentPrefs;
        java.util.HashMap authData, deviceData, persistedData;
        SessionState2 snapshot;

        try {
            initialPrefs = store.identityPrefs.getAll();
            currentPrefs = store.keyPrefs.getAll();
            Map<String, ?> finalPrefs = store.statePrefs.getAll();

            authData = copyKeys(initialPrefs, new String[]{
                "token", "user_id", "install_id_v2", "device_identity_version"});
            deviceData = copyKeys(currentPrefs, new String[]{"device_key_id"});
            persistedData = new java.util.HashMap();

            for (Map.Entry<String, ?> entry : finalPrefs.entrySet()) {
                String entryKey = entry.getKey();
                if (isPersistedKey(entryKey)) {
                    Object value = entry.getValue();
                    checkPreferenceType(value);
                    persistedData.put(entryKey, value);
                }
            }
            snapshot = new SessionState2(store, false);
        } catch (Throwable t) {
            return false;
        }

        // The read counts only if no commit started or finished meanwhile (same, even sequence)
        // and the values copied here equal those the SessionState2 captured from the same store.
        if (sequence != EditorCommit.COMMIT_COUNTER.get() || 
            (sequence & 1L) != 0 ||
            EditorCommit.durableUnconfirmed ||
            !authData.equals(snapshot.activeCall) ||
            !deviceData.equals(snapshot.callState) ||
            !persistedData.equals(snapshot.extraPrefs)) {
            return false;
        }

        // The checks are repeated under the lock because another thread may have stored a lease or
        // changed the counters since latestEntry was read.
        synchronized (lock) {
            if (!isCurrent(key) || EditorCommit.durableUnconfirmed || latestEntry != cachedLease) return false;

            // A store already published for this context must be the same store that was read
            // here.
            if (preferenceStore != null && preferenceStore != store) return false;

            // startMillis is compared with the commit sequence and durationMillis with
            // key.windowStart. A match with equal maps returns true without replacing the entry or
            // touching versionCounter.
            if (latestEntry != null && 
                (PreferenceStores) latestEntry.listener == store &&
                latestEntry.startMillis == sequence && 
                latestEntry.durationMillis == key.windowStart
            ) {
                SessionState2 cached = (SessionState2) latestEntry.owner;
                boolean allMatch = cached != null &&
                       cached.activeCall.equals(snapshot.activeCall) && 
                       cached.callState.equals(snapshot.callState) && 
                       cached.extraPrefs.equals(snapshot.extraPrefs);
                if (allMatch) return true;
            }

            // The first cached entry leaves versionCounter unchanged; replacing an existing entry
            // increments it, so resolveState then builds keys with a newer version.
            if (latestEntry == null) {
                versionCounter.get();
            } else {
                versionCounter.incrementAndGet();
            }

            cachedLease = new PrefListenerEntry(store, snapshot, sequence, key.windowStart);
            // Replacing an entry also drops the policy and resets lastCheckedAt; the first cached
            // entry leaves both as they are.
            if (latestEntry != null) {
                policyRef.set(null);
                lastCheckedAt = 0L;
            }
            return true;
        }
    }

    public static boolean isCurrent(WindowKey key) {
        // A key is current only if it holds the same application context object, the commit
        // counter is unchanged and even, and the generation is unchanged. For example, a key taken
        // at counter 4 goes stale once the counter reaches 5.
        return key != null && 
               key.context == appContext && 
               key.sessionId == EditorCommit.COMMIT_COUNTER.get() && 
               (key.sessionId & 1L) == 0 &&
               key.windowStart == generation.get();
    }

    public static boolean checkFeature(Context context, int featureType) {
        // Only types 0, 1, 2, 4, 5 and 7 are checked; for example, 3 or 6 return false without
        // touching policyRef.
        if (featureType == 5 || featureType == 4 || featureType == 0 || 
            featureType == 2 || featureType == 1 || featureType == 7) {
            return checkCached(context, featureType);
        }
        return false;
    }

    public static boolean checkCached(Context context, int featureType) {
        if (context == null) return false;

        PreferenceStores store = preferenceStore;
        LeaseState currentPolicy = policyRef.get();
        
        if (store != null && currentPolicy != null) {
            try {
                if (currentPolicy.isLeaseValid(store, true)) {
                    return currentPolicy.isFeatureEnabled(featureType);
                }
            } catch (Throwable t) { }
        }

        // The policy is cleared only if it is still the one read above; a policy stored meanwhile
        // by another thread is kept. While durableUnconfirmed is set, nothing is cleared.
        if (!EditorCommit.durableUnconfirmed) {
            while (true) {
                if (policyRef.compareAndSet(currentPolicy, null)) break;
                if (policyRef.get() != currentPolicy) break;
            }
        }
        return false;
    }

    public static boolean checkAllowed(Context context, int featureType) {
        if (context == null) return false;
        PreferenceStores store = preferenceStore;
        AtomicReference<LeaseState> policyAtomic = policyRef;
        LeaseState currentPolicy = policyAtomic.get();

        if (store != null && currentPolicy != null) {
            try {
                if (currentPolicy.isLeaseValid(store, true)) {
                    // A policy 60 s old or older requests a refresh but still answers now. For
                    // example, bootElapsedMs 10000 at now 75000 gives 65000 ≥ 60000.
                    if (SystemClock.elapsedRealtime() - currentPolicy.bootElapsedMs >= 60000L) {
                        refresh(context, false);
                    }
                    LeaseState afterPolicy = policyAtomic.get();
                    // The policy is read again; a different policy is used only if it also
                    // validates against the store, and a cleared one gives false.
                    if (afterPolicy != null && (afterPolicy == currentPolicy || afterPolicy.isLeaseValid(store, true))) {
                        return afterPolicy.isFeatureEnabled(featureType);
                    }
                    return false;
                }
            } catch (Throwable t) { }
        }
        if (EditorCommit.durableUnconfirmed) return false;
        while (true) {
            if (policyAtomic.compareAndSet(currentPolicy, null)) break;
            if (policyAtomic.get() != currentPolicy) break;
        }
        // Clearing a non-null policy also resets lastCheckedAt, and this failure path always
        // requests a refresh and returns false.
        if (currentPolicy != null) lastCheckedAt = 0L;
        refresh(context, false);
        return false;
    }

    public static DialogBuilder resolveState(WindowKey key) {
        // A stale key gives code 4 with no key; an unconfirmed durable commit defers to
        // DialogBuilder.fromWindow.
        if (!isCurrent(key)) return new DialogBuilder(4, null);
        if (EditorCommit.durableUnconfirmed) return DialogBuilder.fromWindow(key);

        PreferenceStores store = preferenceStore;
        PrefListenerEntry entry = cachedLease;
        
        // Without a published store, the store recorded in a cached lease with the same sequence
        // and generation is used.
        if (store == null && entry != null && 
            entry.startMillis == key.sessionId && 
            entry.durationMillis == key.windowStart) {
            store = (PreferenceStores) entry.listener;
        }

        // With no store at all, verification is skipped and a key is still issued below.
        if (store != null && !verifyLease(key, store)) {
            return DialogBuilder.fromWindow(key);
        }

        synchronized (lock) {
            if (isCurrent(key)) {
                WindowKey newKey = new WindowKey(key.context, 
                                                key.sessionId, 
                                                key.windowStart, 
                                                versionCounter.get());
                // Code 1 is returned when the rebuilt key equals the given one, and code 2 when it
                // differs, for example after versionCounter was incremented.
                return newKey.equals(key) ? 
                       new DialogBuilder(1, newKey) : 
                       new DialogBuilder(2, newKey);
            }
            return new DialogBuilder(4, null);
        }
    }

    public static boolean shouldShowHotspot(Context context) {
        // The hotspot can show only while durableUnconfirmed is set and key_show_hotspot is on;
        // otherwise its start time is reset to 0.
        if (!EditorCommit.durableUnconfirmed) {
            hotspotStartedAt.set(0L);
            return false;
        }
        if (!readBoolean(context, "key_show_hotspot", false)) {
            hotspotStartedAt.set(0L);
            return false;
        }

        PreferenceStores store = preferenceStore;
        LeaseState currentPolicy = policyRef.get();
        long now = SystemClock.elapsedRealtime();
        // The first showing call stamps the start time, and the hotspot stays visible only within
        // 250 ms of it. For example, with a start at 1000, a check at 1200 passes and a check at
        // 1300 fails until the stamp is reset.
        hotspotStartedAt.compareAndSet(0L, now);

        if (store == null || currentPolicy == null) return false;

        try {
            return now - hotspotStartedAt.get() <= 250L &&
                   currentPolicy.isLeaseValid(store, false) &&
                   currentPolicy.isFeatureEnabled(-1);
        } catch (Throwable t) {
            return false;
        }
    }

    // Switching to another application context starts a new generation and drops cached state.
    public static WindowKey snapshot(Context context) {
        Context appCtx = context.getApplicationContext();
        WindowKey result;
        synchronized (lock) {
            // Application contexts are compared by reference, so only a different object starts a
            // new generation.
            if (appContext != appCtx) {
                appContext = appCtx;
                generation.incrementAndGet();
                cachedLease = null;
                preferenceStore = null;
                policyRef.set(null);
                lastCheckedAt = 0L;
                // postReset only posts while the lock is held; the reset task runs later on the
                // main thread.
                postReset();
            }
            result = new WindowKey(appCtx, 
                                 EditorCommit.COMMIT_COUNTER.get(), 
                                 generation.get(), 
                                 versionCounter.get());
        }
        return result;
    }

    public static void recordEvent(int eventType) {
        if (eventType >= 0 && eventType < 8) {
            counters.incrementAndGet(eventType);
        }
        // Event 0 is both counted and followed by a posted reset.
        if (eventType == 0) {
            postReset();
        }
    }

    public static void postReset() {
        mainHandler.post(new SessionOptions(10));
    }
}
