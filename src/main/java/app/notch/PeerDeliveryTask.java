/*
 * Holds a request id and a pending object for two checks. isDue asks whether a scope is still
 * active with matching ids and captured state. onResult hands loaded entries, or an error, to a
 * peer activity only while that activity is alive and still waiting on this exact loader and
 * generation.
 */
package app.notch;

import cook.navigation.CookHomePeerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PeerDeliveryTask implements ResultCallback9, TimestampPredicate {
    public final Object activityRef;
    public final long requestId;
    public final Object pending;

    public PeerDeliveryTask(Object activityRef, long requestId, Object pending) {
        this.activityRef = activityRef;
        this.requestId = requestId;
        this.pending = pending;
    }

    /**
     * Due only if the scope is active, both ids equal cancelCount, the pending object's maxSize
     * has its low bit clear, and its state matches a fresh capture.
     */
    @Override
    public boolean isDue(long cancelCount) {
        SmallWeatherController scope = (SmallWeatherController) activityRef;
        return scope.isActive()
                && requestId == cancelCount
                && requestId == scope.cancelCount
                && (((SizedLruCache) pending).maxSize & 1L) == 0L
                && ((SizedLruCache) pending).sameAs(scope.captureState());
    }

    @Override
    public void onResult(List entries, RuntimeException error) {
        CookHomePeerActivity activity =
                ((WeakReference<CookHomePeerActivity>) activityRef).get();
        if (activity != null
                && !activity.destroyed
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.generation == requestId
                && activity.pageLoader == pending) {
            // Clearing pageLoader first makes any second delivery for the same loader fail the
            // pageLoader check and be ignored.
            activity.pageLoader = null;
            activity.pendingEntries = entries;
            activity.pendingError = error;
            activity.attachPending = true;
            activity.attachPage();
        }
    }
}
