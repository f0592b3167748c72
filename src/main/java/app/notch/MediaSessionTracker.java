/*
 * Follows the media session of the active MediaController for an accessibility service and turns
 * changes into events posted to the main thread. Whether the tracker may act depends on
 * isOwnerCurrent: it must not be closed, and its AnimationController's host must still treat the
 * stored service as active. refresh takes the controller from the host's MediaSessionTracker2 and
 * feeds its playback state into onPlaybackChanged. That method compares the session token and
 * package with the stored ones to choose between a ShowSuccessTask and a ValueEvent. close and
 * release run only on the main thread and clear the state, but only close leaves the tracker
 * unusable.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;

import java.util.Objects;

public final class MediaSessionTracker implements AutoCloseable {
    /**
     * Static, so every tracker shares it: the last refresh or release of any instance sets it, and
     * closing any instance clears it.
     */
    public static volatile boolean ready;
    public static volatile long lastEventTime;
    public static volatile String tag;

    public volatile AnimationController host;
    public volatile AccessibilityService accessibilityService;
    public volatile boolean closed;
    public volatile String sessionKey;
    public volatile Bitmap artwork;
    public volatile String trackId;
    public volatile boolean active;
    public volatile MediaSession.Token sessionToken;
    public volatile String packageName;
    public volatile boolean hasSession;
    /** The active controller and the audio manager, as read by the last refresh(). */
    public volatile MediaController controller;
    public volatile AudioManager audioManager;

    /**
     * closed is checked first, so a closed tracker never touches host; the host's isActiveService
     * decides whether the stored service is still the current one.
     */
    public boolean isOwnerCurrent() {
        AnimationController owner = host;
        return !closed && owner != null && owner.host.isActiveService(accessibilityService);
    }

    /**
     * Used by the getters, which throw on a stale owner, whereas refresh only marks the tracker
     * not ready.
     */
    public void ensureOwner() {
        if (!isOwnerCurrent()) {
            throw new IllegalStateException("Media event owner is no longer current");
        }
    }

    /**
     * Compares loopers by identity; a thread with no looper gets null and fails the check too.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Media events require the main thread");
        }
    }

    @Override
    public synchronized void close() {
        checkMainThread();
        // Repeat calls return here, so close runs its clearing once; the main-thread check before
        // it still throws off the main thread.
        if (closed) {
            return;
        }
        closed = true;
        sessionKey = null;
        trackId = null;
        artwork = null;
        active = false;
        hasSession = false;
        sessionToken = null;
        packageName = null;
        host = null;
        accessibilityService = null;
        controller = null;
        audioManager = null;
        ready = false;
    }

    /**
     * Re-reads the active controller and its playback state. ready tells whether a controller is
     * there to read; it is false while this tracker is not the current owner. The music snapshot
     * (MediaSessionSupplier kind 9) refreshes it from the scene's executor.
     */
    public synchronized void refresh() {
        if (!isOwnerCurrent()) {
            ready = false;
            return;
        }
        MediaController controller = null;
        // Any exception from the lookup or the ownership check leaves controller null, which marks
        // the tracker not ready instead of propagating.
        try {
            MediaSessionTracker2 tracker = host.host.mediaCtl;
            // The audio manager is stored before checkOwnership runs, so it is kept even when that
            // check throws.
            this.audioManager = tracker.audioManager;
            tracker.checkOwnership();
            controller = tracker.activeController;
        } catch (Exception ignored) {
        }
        this.controller = controller;
        ready = controller != null;
        if (controller != null) {
            // Runs on whatever thread called refresh; the events it builds reach the UI only
            // through runOnMain.
            onPlaybackChanged(controller, controller.getPlaybackState());
        }
    }

    /**
     * Lets go of the controller and the session read from it; the tracker stays open and refresh
     * reads them again.
     */
    public synchronized void release() {
        checkMainThread();
        controller = null;
        hasSession = false;
        sessionToken = null;
        packageName = null;
        active = false;
        ready = false;
    }

    public synchronized void onPlaybackChanged(MediaController controller, PlaybackState playbackState) {
        // stateCode stays null when either argument is null, and a null stateCode keeps a
        // ValueEvent from being posted below.
        Integer stateCode = playbackState == null || controller == null ? null : playbackState.getState();

        MediaSession.Token token = null;
        String callingPackage = null;
        try {
            if (controller != null) {
                token = controller.getSessionToken();
                callingPackage = controller.getPackageName();
            }
        } catch (Exception ignored) {
        }

        // A controller whose token or package cannot be read drops the stored session, so the next
        // readable one counts as changed; a non-playing state is passed on, while a playing or
        // unknown state is sent as null.
        if (controller != null && (token == null || callingPackage == null)) {
            hasSession = false;
            sessionToken = null;
            packageName = null;
            boolean clearedPlaying = stateCode != null && stateCode != PlaybackState.STATE_PLAYING;
            NotchFocusController.runOnMain(new ShowSuccessTask(clearedPlaying ? stateCode : null, 13));
            return;
        }

        // Example: the same token and package as last time with state PLAYING give
        // controllerChanged false, so only a ValueEvent carrying that state is posted.
        boolean controllerChanged = !hasSession
                || !Objects.equals(sessionToken, token)
                || !Objects.equals(packageName, callingPackage);
        hasSession = true;
        sessionToken = token;
        packageName = callingPackage;

        if (controllerChanged) {
            NotchFocusController.runOnMain(new ShowSuccessTask(stateCode, 13));
        } else if (stateCode != null) {
            NotchFocusController.runOnMain(new ValueEvent(stateCode, 2));
        }
    }

    public String getPackageName() {
        return currentPackageName();
    }

    /**
     * Gives an empty string, never null, when there is no controller, the package is null or the
     * lookup throws; a stale owner still throws from ensureOwner before the try.
     */
    public String currentPackageName() {
        ensureOwner();
        String name;
        try {
            MediaSessionTracker2 tracker = host.host.mediaCtl;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            name = controller == null ? null : controller.getPackageName();
        } catch (Exception ignored) {
            return "";
        }
        return name == null ? "" : name;
    }

    /**
     * Falls back to PlaybackState.STATE_NONE when there is no controller, no playback state, or
     * the lookup throws.
     */
    public int getPlaybackState() {
        ensureOwner();
        try {
            MediaSessionTracker2 tracker = host.host.mediaCtl;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            PlaybackState playbackState = controller == null ? null : controller.getPlaybackState();
            if (playbackState != null) {
                return playbackState.getState();
            }
            if (controller != null) {
                controller.getPackageName();
            }
        } catch (Exception ignored) {
        }
        return PlaybackState.STATE_NONE;
    }
}
