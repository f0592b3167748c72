/*
 * Tracks, in static fields changed under the class lock, which service object is current, whether
 * it is active, and whether an initialization run is under way. A service calls markServiceActive
 * first, then tryBeginInitialization, and only the winning caller should start work. That caller
 * passes its Job to registerInitializationJob, and the run then ends on job completion, a service
 * change or markServiceDestroyed. Calls carrying a service other than the current one change
 * nothing, except that a job from such a call is cancelled.
 */
package cook.lifecycle;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.Job;

public final class CookAccessibilityServiceLifecycle {
    private static final String TAG = "CookAccessibilityLife";

    private static final AtomicBoolean ACTIVE = new AtomicBoolean(false);
    private static final AtomicBoolean INITIALIZING = new AtomicBoolean(false);

    private static volatile Object currentService;
    private static volatile Job initializationJob;

    private CookAccessibilityServiceLifecycle() {
    }

    public static synchronized void markServiceActive(Object service) {
        // Switching to a different service, null included, cancels the old job and resets the
        // flag, so a stale run cannot block the new service; re-marking the same service only
        // updates ACTIVE.
        if (currentService != service) {
            cancelJobLocked();
            INITIALIZING.set(false);
            currentService = service;
        }
        ACTIVE.set(service != null);
    }

    public static synchronized boolean tryBeginInitialization(Object service) {
        if (!isCurrentService(service)) return false;
        // The compare-and-set lets one caller through until completeInitialization or a service
        // change resets the flag.
        boolean started = INITIALIZING.compareAndSet(false, true);
        if (!started) {
            Log.i(TAG, "Skip duplicate island initialization");
        }
        return started;
    }

    public static synchronized void registerInitializationJob(Object service, Job job) {
        if (!isCurrentService(service)) {
            // A job from a stale service is cancelled instead of stored.
            if (job != null) job.cancel(null);
            return;
        }
        initializationJob = job;
        if (job != null) {
            // The handler captures the service now, so a job finishing after a service change hits
            // the mismatch check in completeInitialization and leaves the newer state alone.
            job.invokeOnCompletion(new CompletionHandler(currentService));
        }
    }

    public static synchronized void completeInitialization(Object service) {
        if (currentService != service) return;
        initializationJob = null;
        INITIALIZING.set(false);
    }

    public static synchronized void markServiceDestroyed(Object service) {
        if (currentService != service) return;
        ACTIVE.set(false);
        cancelJobLocked();
        INITIALIZING.set(false);
        currentService = null;
    }

    /**
     * Not synchronized: it reads ACTIVE and the volatile field separately, so it can race with a
     * concurrent change; a null argument always gives false.
     */
    public static boolean isCurrentService(Object service) {
        return service != null && ACTIVE.get() && currentService == service;
    }

    public static boolean isServiceActive() {
        return ACTIVE.get();
    }

    /**
     * Caller must hold the class lock; the field is cleared before cancelling, and a throwing
     * cancel is only logged so the caller's reset steps still run.
     */
    private static void cancelJobLocked() {
        Job job = initializationJob;
        initializationJob = null;
        if (job == null) return;
        try {
            job.cancel(null);
        } catch (Throwable t) {
            Log.w(TAG, "Unable to cancel island initialization", t);
        }
    }
}
