/*
 * Holds one request made through a LocationRequester: fixed id, expiry, throttle predicate and
 * listener, plus mutable slots for the work in flight. release unhooks the session from the
 * requester once. It also clears the requester's current or queued session reference when that
 * reference points here. cancel checks the main thread and then calls release.
 */
package app.notch;

import android.location.LocationManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public final class OverlaySession {
    public final LocationRequester owner;
    public final long id;
    public final long expiresAt;
    public final TimestampPredicate throttled;
    public final OnEventListener callback;
    /**
     * This is the flag release tests. released2 and cancelled are separate fields that release
     * never changes.
     */
    public final AtomicBoolean released = new AtomicBoolean();
    public final Object lock = new Object();
    public DeferredAction2 dialogHost;
    public LocationUpdateListener callbackHost;
    public SettingsState controller;
    public Call pendingSession;
    public volatile LocationEvidence observer;
    public FutureTask retryTask;
    public LocationManager locationManager;
    public LoadCallback activeSession;
    public TaskRunner timerTask;
    public HttpResponse pendingInfo;
    public long startedAt;
    public int attempts;
    public boolean released2;
    public boolean cancelled;

    public OverlaySession(LocationRequester payload, long packet, long token, TimestampPredicate flag, OnEventListener listener) {
        owner = payload;
        id = packet;
        expiresAt = token;
        throttled = flag;
        callback = listener;
    }

    // Владение освобождается атомарно, только один раз.
    public void release() {
        LocationRequester.requireMainThread();
        // compareAndSet lets only the first caller unregister; later calls, including those
        // through cancel, do nothing.
        if(released.compareAndSet(false, true)) {
            owner.unregister(this);
            // The identity checks stop this release from clearing a different session that now
            // occupies either slot.
            if(owner.currentSession==this) owner.currentSession=null;
            if(owner.queuedSession==this) owner.queuedSession=null;
        }
    }

    public void cancel() {LocationRequester.requireMainThread();release();}
}
