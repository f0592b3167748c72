package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

/** Shared state and checks for the VoIP call handoff. */
public abstract class CallHandoff {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final Object lock = new Object();
    public static final AtomicLong generation = new AtomicLong();
    public static final AtomicLong epoch = new AtomicLong();

    public static final ArrayList pending = new ArrayList();

    public static final LinkedHashMap registry = new LinkedHashMap<>();

    /**
     * Returns the gating flag. A deferred continuation is re-validated first and
     * throws a {@link CancellationException} once it has gone stale.
     */
    public static Boolean resolve(Object value) {
        // Any value other than a continuation is cast directly, and null is returned as null.
        if (!(value instanceof ServiceConfig)) return (Boolean) value;
        ServiceConfig continuation = (ServiceConfig) value;
        // Each check below must pass; any failure falls through to the CancellationException.
        if (SystemClock.elapsedRealtime() < continuation.fadeDuration) {
            long commit = continuation.idleTimeout;
            // An odd commit value is always stale.
            if ((1L & commit) == 0L) {
                // Touching this field makes sure SettingsHelper is initialised.
                AtomicLongArray featureStates = SettingsHelper.counters;
                // The continuation must match both the current commit counter and the handoff
                // generation.
                if (commit == EditorCommit.COMMIT_COUNTER.get()) {
                    if (continuation.dismissDelay == generation.get()) {
                        Reference ref = continuation.serviceRef;
                        // The referenced service must still exist and be the active accessibility
                        // instance.
                        if (ref.get() != null
                                && ref.get() == MyAccesibilityService.activeInstance()
                                && continuation.retryAction.getAsBoolean()
                                && continuation.options.isValid()) {
                            Context context = continuation.context;
                            return SettingsHelper.readBoolean(context, "key_voip_call_enable", true)
                                    && SettingsHelper.checkFeature(context, 2);
                        }
                    }
                }
            }
        }
        throw new CancellationException("Stale presentation continuation");
    }

    /** Posts a task to the main thread. */
    public static void postMainTick() {
        mainHandler.post(new SessionOptions(15));
    }

    public static void requireMainThread() {
        // Looper identity is compared, so a call from any other thread throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("VoIP handoff requires Main");
        }
    }

    /** Whether the lease is still active, registered under its key and owned by the current service instance. */
    public static boolean isCurrent(LockedState lease, long expected) {
        // All five conditions must hold; a lease replaced in the registry under the same key is no
        // longer current.
        return lease.active && lease.version == expected && registry.get(lease.key) == lease
                && lease.controller.isActive()
                && lease.service == FloatingNotifService.instance;
    }
}
