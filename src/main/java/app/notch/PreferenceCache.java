/*
 * Process-wide cache of a preference snapshot and a capability verifier, guarded by counters that
 * let stale readers notice changes. currentKey packs the application context, commit counter,
 * context epoch and snapshot counter into a ScopedKey, and isCurrent later checks that key against
 * the live values. resolveState and validateAndStore read three preference stores, compare them
 * with a fresh SessionState2 and publish a snapshot under lock. checkCachedVerification reuses a
 * cached verifier and otherwise falls back to refreshState, which folds requests into one pending
 * config and a single main-thread post.
 */
package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PreferenceCache {

    public static final AtomicLong signatureCounter = new AtomicLong();
    public static final AtomicLong stateVersion = new AtomicLong();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * refreshState posts a dispatch only when it flips this flag from false to true.
     */
    public static final AtomicBoolean dispatchScheduled = new AtomicBoolean();
    /**
     * Holds the latest requested context config; refreshState swaps it atomically.
     */
    public static final AtomicReference<ContextConfig> pendingState = new AtomicReference<>();
    /**
     * Incremented by currentKey whenever the application context changes, so keys captured before
     * the change stop being current.
     */
    public static final AtomicLong contextEpoch = new AtomicLong();
    public static final Object lock = new Object();
    /**
     * Incremented each time validateAndStore replaces an existing snapshot; it is part of every
     * ScopedKey.
     */
    public static final AtomicLong snapshotCounter = new AtomicLong();
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static final AtomicReference pendingResult = new AtomicReference<>();
    public static volatile Context appContext;
    /**
     * currentKey clears cachedSource, cachedSnapshot, cachedVerifier and verifiedAtMillis together
     * when the context changes.
     */
    public static volatile PreferenceStores cachedSource;
    public static volatile PrefListenerEntry cachedSnapshot;
    public static final AtomicReference<CapabilityLease2> cachedVerifier = new AtomicReference<>();
    public static volatile long verifiedAtMillis;
    public static final RequestScheduler dispatcher = new RequestScheduler(new PlatformAdapter(21), Executors.newSingleThreadExecutor(new NamedThreadFactory2(1)), new PlatformAdapter(22));

    public static void refreshState(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        ContextConfig current;
        ContextConfig next;
        // The loop retries until this thread's config replaces exactly the one it read; an enabled
        // config for the same context therefore stays enabled even when force is false, while a
        // different context starts disabled.
        do {
            current = pendingState.get();
            // Keep the enabled flag of a pending config for the same context
            boolean enabled = force || current != null && current.context == applicationContext && current.enabled;
            next = new ContextConfig(applicationContext, enabled);
        }
        while (!pendingState.compareAndSet(current, next));

        // Only the caller that sets the flag posts the task; any other caller just updates
        // pendingState.
        if (dispatchScheduled.compareAndSet(false, true)) {
            mainHandler.post(new DeferredTask3(3));
        }
    }

    /**
     * Decides which state-store keys a snapshot keeps: accepted_terms is kept and token is not; a
     * null key throws from startsWith.
     */
    public static boolean isRetainedKey(String key) {
        return "signed_capability_lease".equals(key) || key.startsWith("accepted_") || key.startsWith("anchor_") || "release_id".equals(key) || "device_binding_digest".equals(key);
    }

    /**
     * Non-numeric values and null give the fallback, and other numbers are truncated, so 3.9 gives
     * 3.
     */
    public static long longOrDefault(long fallback, Object value) {
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }

    /**
     * Only keys present in source are copied, so a key mapped to null is kept as null while a
     * missing key is left out; an unsupported value type throws.
     */
    public static HashMap copyPresentEntries(Map source, String[] keys) {
        HashMap result = new HashMap();
        int index = 0;

        for (int count = keys.length; index < count; ++index) {
            String key = keys[index];
            if (source.containsKey(key)) {
                Object value = source.get(key);
                checkPreferenceType(value);
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * A null context yields false. When both a cached source and a verifier exist and renewal
     * succeeds, the result is the current verifier's borderEnabled. With no cache, or a renewal
     * that fails or throws, the verifier is dropped and a refresh is requested, unless a durable
     * commit is still unconfirmed.
     */
    public static boolean checkCachedVerification(Context context) {
        if (context == null) {
            return false;
        } else {
            PreferenceStores source = cachedSource;
            CapabilityLease2 verifier = cachedVerifier.get();
            if (source != null && verifier != null) {
                try {
                    if (verifier.tryRenew(source, true)) {
                        // A verifier whose boot-elapsed stamp is a minute old or more triggers a
                        // non-forced refresh but can still answer this call.
                        if (SystemClock.elapsedRealtime() - verifier.bootElapsedMs >= 60000L) {
                            refreshState(context, false);
                        }

                        CapabilityLease2 latest = cachedVerifier.get();
                        // Another thread may have replaced the verifier in the meantime; the
                        // replacement is used only if it also renews, and a missing or failing one
                        // returns false without clearing the cache.
                        if (latest != null && (latest == verifier || latest.tryRenew(source, true))) {
                            return latest.borderEnabled;
                        }

                        return false;
                    }
                } catch (Throwable ignored) {
                    // treated like a failed renewal
                }
            }

            if (!EditorCommit.durableUnconfirmed) {
                // Drop the verifier unless another thread already replaced it
                while (!cachedVerifier.compareAndSet(verifier, null) && cachedVerifier.get() == verifier) {
                }

                // The timestamp is zeroed only when there was a verifier to drop.
                if (verifier != null) {
                    verifiedAtMillis = 0L;
                }

                refreshState(context, false);
            }

            return false;
        }
    }

    /**
     * Reads the three stores and keeps the identity keys, the device key id and the retained state
     * keys, then checks them against a fresh SessionState2 built from the same stores. The read is
     * accepted only if the commit counter did not move and is even. A stored snapshot for the same
     * stores, commit and epoch with equal contents returns true and is not replaced.
     */
    public static boolean validateAndStore(ScopedKey key, PreferenceStores stores) {
        if (isCurrent(key) && !EditorCommit.durableUnconfirmed) {
            PrefListenerEntry previous = cachedSnapshot;
            AtomicLong commitCounter = EditorCommit.COMMIT_COUNTER;
            // The commit counter is read before the stores, so a commit that lands during the
            // reads changes it and fails the comparison below.
            long commit = commitCounter.get();

            HashMap secureValues;
            HashMap deviceValues;
            HashMap filteredValues;
            SessionState2 snapshot;
            try {
                Map secureAll = stores.identityPrefs.getAll();
                Map deviceAll = stores.keyPrefs.getAll();
                Map<String, ?> leaseAll = stores.statePrefs.getAll();
                secureValues = copyPresentEntries(secureAll, new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
                deviceValues = copyPresentEntries(deviceAll, new String[]{"device_key_id"});
                filteredValues = new HashMap();

                for (Map.Entry<String, ?> entry : leaseAll.entrySet()) {
                    if (isRetainedKey(entry.getKey())) {
                        String name = entry.getKey();
                        Object value = entry.getValue();
                        checkPreferenceType(value);
                        filteredValues.put(name, value);
                    }
                }

                snapshot = new SessionState2(stores);
            } catch (Throwable ignored) {
                return false;
            }

            if (commit == commitCounter.get() && (commit & 1L) == 0L && !EditorCommit.durableUnconfirmed && secureValues.equals(snapshot.activeCall) && deviceValues.equals(snapshot.callState) && filteredValues.equals(snapshot.extraPrefs)) {
                synchronized (lock) {
                    // These are checked again under the lock: the key, the durable flag, and that
                    // no other thread replaced the snapshot since it was read at the start.
                    if (!isCurrent(key) || EditorCommit.durableUnconfirmed || previous != cachedSnapshot) {
                        return false;
                    }

                    // A cached source that points at different stores is not overridden.
                    if (cachedSource != null && cachedSource != stores) {
                        return false;
                    }

                    if (previous != null && previous.listener == stores && previous.startMillis == commit && previous.durationMillis == key.timeB) {
                        SessionState2 previousSnapshot = (SessionState2) previous.owner;
                        if (previousSnapshot != null && previousSnapshot.activeCall.equals(snapshot.activeCall) && previousSnapshot.callState.equals(snapshot.callState) && previousSnapshot.extraPrefs.equals(snapshot.extraPrefs)) {
                            return true;
                        }
                    }

                    // The first snapshot leaves the counter as it is, so keys taken before it
                    // still match; replacing a snapshot increments it, which changes the counter
                    // that resolveState puts into refreshed keys.
                    if (previous == null) {
                        snapshotCounter.get();
                    } else {
                        snapshotCounter.incrementAndGet();
                    }

                    cachedSnapshot = new PrefListenerEntry(stores, snapshot, commit, key.timeB);
                    // Replacing an existing snapshot also discards the cached verifier and its
                    // timestamp.
                    if (previous != null) {
                        cachedVerifier.set(null);
                        verifiedAtMillis = 0L;
                    }

                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A key is current only if it was taken for the same application context, in the same context
     * epoch, with the commit counter unchanged and even; the snapshot counter is not compared
     * here.
     */
    public static boolean isCurrent(ScopedKey key) {
        return key != null && key.context == appContext && key.timeA == EditorCommit.COMMIT_COUNTER.get() && (key.timeA & 1L) == 0L && key.timeB == contextEpoch.get();
    }

    /**
     * The result codes are: 4 with no key for a stale key; pending while a durable commit is
     * unconfirmed or validation fails; otherwise 1 when the refreshed key equals the given one,
     * and 2 with the refreshed key when it does not.
     */
    public static DialogBuilder resolveState(ScopedKey key) {
        if (!isCurrent(key)) {
            return new DialogBuilder(4, (ScopedKey) null);
        } else if (EditorCommit.durableUnconfirmed) {
            return DialogBuilder.pending(key);
        } else {
            PreferenceStores source = cachedSource;
            PrefListenerEntry snapshotEntry = cachedSnapshot;
            // When there is no cached source, the stores of a snapshot taken at the same commit
            // and epoch are used for validation.
            if (source == null && snapshotEntry != null && snapshotEntry.startMillis == key.timeA && snapshotEntry.durationMillis == key.timeB) {
                source = (PreferenceStores) snapshotEntry.listener;
            }

            // With no source at all, validation is skipped and the key is refreshed directly.
            if (source != null && !validateAndStore(key, source)) {
                return DialogBuilder.pending(key);
            } else {
                DialogBuilder result;
                synchronized (lock) {
                    if (isCurrent(key)) {
                        ScopedKey refreshed = new ScopedKey(key.context, key.timeA, key.timeB, snapshotCounter.get());
                        if (refreshed.equals(key)) {
                            return new DialogBuilder(1, refreshed);
                        }

                        return new DialogBuilder(2, refreshed);
                    }

                    // Reached when the key went stale between validation and taking the lock.
                    result = new DialogBuilder(4, (ScopedKey) null);
                }

                return result;
            }
        }
    }

    /**
     * Accepts null, String, Long, Integer and Boolean; anything else, such as a Float or a Set,
     * throws IllegalArgumentException.
     */
    public static void checkPreferenceType(Object value) {
        if (value != null && !(value instanceof String) && !(value instanceof Long) && !(value instanceof Integer)) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("unexpected preference type");
            }
        }
    }

    /**
     * A null context throws from getApplicationContext. A different application context from last
     * time bumps the epoch and clears every cached item, so keys from the old context fail
     * isCurrent.
     */
    public static ScopedKey currentKey(Context context) {
        Context applicationContext = context.getApplicationContext();
        ScopedKey key;
        synchronized (lock) {
            if (appContext != applicationContext) {
                appContext = applicationContext;
                contextEpoch.incrementAndGet();
                cachedSnapshot = null;
                cachedSource = null;
                cachedVerifier.set(null);
                verifiedAtMillis = 0L;
            }

            // The counters are read under the same lock that validateAndStore publishes with, so
            // the key reflects one consistent state.
            key = new ScopedKey(applicationContext, EditorCommit.COMMIT_COUNTER.get(), contextEpoch.get(), snapshotCounter.get());
        }
        return key;
    }
}
