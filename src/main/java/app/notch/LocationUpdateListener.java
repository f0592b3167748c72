/*
 * Completes one OverlaySession with the first acceptable location it receives, using the given
 * AtomicBoolean so that only one fix can win.
 */
package app.notch;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationUpdateListener implements LocationListener {
    public final LocationRequester requester;
    public final OverlaySession request;
    public final AtomicBoolean resolved;

    public LocationUpdateListener(LocationRequester r, OverlaySession s, AtomicBoolean res) {
        this.requester = r;
        this.request = s;
        this.resolved = res;
    }

    @Override
    public final void onLocationChanged(Location lastBestLocation) {
        OverlaySession session = request;
        if (session.released.get()) {
            return;
        }
        LocationRequester requester = this.requester;
        // A session the requester no longer has registered is released; otherwise the fix must be
        // deliverable and acceptable, and compareAndSet, tested last, claims the single
        // completion.
        if (!requester.isStillRegistered(session)) {
            session.release();
        } else if (requester.canDeliver(session) && LocationRequester.isAcceptable(session, lastBestLocation) && resolved.compareAndSet(false, true)) {
            try {
                LocationRequester.checkSession(session);
            } catch (RuntimeException ex) {
                // A failing check ends the session with an error, and the flag stays set, so later
                // fixes cannot complete it.
                requester.fail(session, ComplexColor.ofError(13, ex));
                return;
            }
            TaskRunner timeoutTask = session.timerTask;
            // The timeout is removed before completing so that it does not run after the result is
            // delivered.
            if (timeoutTask != null) {
                requester.handler.removeCallbacks(timeoutTask);
            }
            requester.complete(session, LocationRequester.toResult(lastBestLocation));
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
