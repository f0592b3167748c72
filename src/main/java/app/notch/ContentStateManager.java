/*
 * Owns the standby content for an IslandContext: per-face overlays in an EnumMap keyed by
 * ClockFaceType, a pending overlay session and call overlay, a location requester and an
 * HttpOwner. The constructor registers a preference listener on the context's secondary
 * preferences. close must run on the main thread; it removes that listener and tears everything
 * down once. resetPending drops the pending session and call overlay and advances generation.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Objects;

public final class ContentStateManager implements AutoCloseable {

    public final Handler handler;

    public final IslandContext owner;

    public final SceneSession settings;

    public final EnumMap entries;

    public final SharedPreferences prefs;

    public OverlaySession overlaySession;

    public CallOverlay callOverlay;

    public final LocationRequester locationRequester;

    public final HttpOwner httpOwner;

    /** The step count the faces show; shared by the overlays, the last one to close releases it. */
    public StepCounter stepCounter;

    public CurrentWeather currentWeather;

    public final PreferenceChangeListener preferenceListener;

    public boolean closed;

    public long lastChangeTime;

    public long generation;

    public ContentStateManager(IslandContext owner,
                              SceneSession settings) {
        super();
        // The handler is bound to the main looper, so posted work runs on the main thread; close
        // clears everything still queued on it.
        this.handler = new Handler(Looper.getMainLooper());
        this.entries = new EnumMap(ClockFaceType.class);
        this.httpOwner = new HttpOwner();
        this.preferenceListener = new PreferenceChangeListener(this, 29);
        this.owner = Objects.requireNonNull(owner);
        this.settings = settings;
        this.prefs = (SharedPreferences) owner.prefs.secondary;
        this.locationRequester = new LocationRequester(owner.service,
                                         this.httpOwner,
                                         owner.singleExecutor,
                                         new ActionDispatcher(this, 19, owner),
                                         new ConfigAction(11),
                                         false);
        // The listener is registered last, after every field is set, since a change notification
        // may reach it from here on.
        this.prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    public static void assertMainThread() {
        // This also throws on threads with no looper, where myLooper returns null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Standby content requires Main");
        }
    }

    public final void resetPending() {
        this.generation++;
        // Fields are cleared before reset and cancel are called, so they stay null even if those
        // calls throw.
        CallOverlay overlay = this.callOverlay;
        this.callOverlay = null;
        StandbyWeatherController timer;
        if (overlay != null && (timer = overlay.timer) != null) {
            timer.reset();
        }
        OverlaySession request = this.overlaySession;
        this.overlaySession = null;
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public final void close() {
        assertMainThread();
        // Repeated close calls return at once; closed is set before any cleanup, so a failing step
        // is not retried.
        if (this.closed) {
            return;
        }
        this.closed = true;
        PreferenceChangeListener listener = this.preferenceListener;
        SharedPreferences prefs = this.prefs;
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        this.handler.removeCallbacksAndMessages(null);
        // Every cleanup step runs even if an earlier one throws. The first RuntimeException is
        // kept, later ones are added to it as suppressed, and it is rethrown at the end.
        RuntimeException cleanupException = null;
        try {
            resetPending();
        } catch (RuntimeException exception) {
            cleanupException = exception;
        }
        // Values are copied first so that closing an overlay that edits entries cannot disturb the
        // loop; every value must be a CallOverlay.
        ArrayList list = new ArrayList(this.entries.values());
        int length = list.size();
        for (int index = 0; index < length; index++) {
            CallOverlay controller = (CallOverlay) list.get(index);
            try {
                controller.close();
            } catch (RuntimeException exception) {
                if (cleanupException == null) {
                    cleanupException = exception;
                } else {
                    cleanupException.addSuppressed(exception);
                }
            }
        }
        try {
            this.locationRequester.close();
        } catch (RuntimeException exception) {
            if (cleanupException == null) {
                cleanupException = exception;
            } else {
                cleanupException.addSuppressed(exception);
            }
        }
        try {
            this.httpOwner.close();
        } catch (RuntimeException exception) {
            if (cleanupException == null) {
                cleanupException = exception;
            } else {
                cleanupException.addSuppressed(exception);
            }
        } finally {
            // Cleared in finally, so the weather snapshot is dropped whether or not the HTTP owner
            // closes cleanly.
            this.currentWeather = null;
        }

        if (cleanupException != null) {
            throw cleanupException;
        }
    }
}
