/*
 * Each get() supplies one value read through a music island controller, chosen by the kind fixed
 * at construction. The value is a preference flag, a playback state, a scene label state, a full
 * music snapshot or the current app's icon. Several kinds read through the controller's host scene
 * and turn exceptions into a default value. isCurrentSession checks whether a media controller, a
 * session key and a start time still describe the controller's current source.
 */
package app.notch;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class MediaSessionSupplier implements ValueProvider {
    /**
     * Kinds 3 and 6 return the same result, as do kinds 4 and 5. Kind 2 and any value above 10
     * fall to the default branch, which returns the current package's icon.
     */
    public final int kind;
    public final MusicIslandController owner;

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                MusicIslandController musicIslandController = this.owner;
                musicIslandController.getClass();
                try {
                    // Any exception from the config lookup is reported as not allowed.
                    return musicIslandController.host.config.isModeAllowed(false);
                } catch (Exception unused) {
                    return false;
                }
            case 1:
                return this.owner.host.getPrefBoolean("key_album_as_music_bg", false);
            case 3:
                return this.owner.isPlaying();
            case 4:
                // Music counts as enabled unless the preference is stored as false.
                return ((SharedPreferences) this.owner.host.prefs.primary).getBoolean("isMusicEnabled", true);
            case 5:
                return ((SharedPreferences) this.owner.host.prefs.primary).getBoolean("isMusicEnabled", true);
            case 6:
                return this.owner.isPlaying();
            case 7:
                MusicIslandController musicIslandController2 = this.owner;
                musicIslandController2.getClass();
                try {
                    musicIslandController2.host.getClass();
                    // There are three outcomes: true when a label is set while the scene is
                    // active, false when no label is set while it is active, and null when the
                    // scene is inactive or the check throws.
                    if (NativeScene.currentLabel != null) {
                        musicIslandController2.host.getClass();
                        if (NativeScene.active) {
                            return true;
                        }
                    }
                    musicIslandController2.host.getClass();
                    if (NativeScene.currentLabel == null) {
                        musicIslandController2.host.getClass();
                        if (NativeScene.active) {
                            return false;
                        }
                    }
                    return null;
                } catch (Exception unused2) {
                    return null;
                }
            case 8:
                return this.owner.host.getPrefBoolean("key_rotation_enable", true);
            case 9: {
                NativeScene nativeScene = this.owner.host;
                MusicSource musicSource = nativeScene.musicSource;
                // A retired source ends the request with a CancellationException instead of
                // returning a snapshot.
                if (!musicSource.isActive()) {
                    throw new CancellationException("Actual Music source retired");
                }
                String title = musicSource.getTitle();
                MediaSessionTracker tracker = musicSource.tracker;
                // The tracker is refreshed before its controller is read here, and again before
                // its audio manager is read below.
                tracker.refresh();
                MediaController controller = tracker.controller;
                Drawable drawable = null;
                PlaybackState state;
                if (controller == null) {
                    state = null;
                } else {
                    state = controller.getPlaybackState();
                }
                // PlaybackState state 3 is STATE_PLAYING. A missing controller or a missing state
                // counts as not playing.
                boolean playing = state != null && state.getState() == 3;
                MediaSessionTracker tracker2 = musicSource.tracker;
                tracker2.refresh();
                AudioManager audioManager = tracker2.audioManager;
                boolean musicActive = audioManager != null && audioManager.isMusicActive();
                long position = musicSource.getPosition();
                long duration = musicSource.getDuration();
                String artist = musicSource.getArtist();
                // If the package lookup throws, the name stays empty. Any failure in the icon
                // lookup that follows leaves the drawable null.
                String packageName = "";
                try {
                    packageName = musicSource.tracker.getPackageName();
                } catch (Exception unused5) {
                }
                try {
                    drawable = musicSource.context.getPackageManager().getApplicationIcon(packageName);
                } catch (Exception unused6) {
                }
                boolean showFastForward = musicSource.settings.preferences.getBoolean("key_show_fast_forward_music", true);
                MusicSnapshot snapshot = new MusicSnapshot(title, artist, packageName, position, duration, musicActive, playing, musicSource.isSeekable(), showFastForward, null, drawable);
                // The scene's audio manager is filled from its touch tracker the first time a
                // snapshot is built while it is still null.
                if (nativeScene.audioManager == null) {
                    MediaSessionTracker mediaTracker = nativeScene.touchOwner;
                    mediaTracker.refresh();
                    nativeScene.audioManager = mediaTracker.audioManager;
                }
                return snapshot;
            }
            case 10:
                MusicIslandController musicIslandController3 = this.owner;
                musicIslandController3.getClass();
                boolean musicEnabled = false;
                try {
                    // Unlike kinds 4 and 5, a failed preference read here yields false instead of
                    // propagating.
                    musicEnabled = ((SharedPreferences) musicIslandController3.host.prefs.primary).getBoolean("isMusicEnabled", true);
                } catch (Exception unused3) {
                }
                return Boolean.valueOf(musicEnabled);
            default:
                NativeScene nativeScene2 = this.owner.host;
                // Returns null when the current package name is null or empty, or when its icon
                // cannot be loaded.
                String currentPackage = nativeScene2.touchOwner.currentPackageName();
                try {
                    if (!MusicIslandController.isNullOrEmpty(currentPackage)) {
                        return nativeScene2.service.getPackageManager().getApplicationIcon(currentPackage);
                    }
                } catch (Exception unused4) {
                }
                return null;
        }
    }

    public MediaSessionSupplier(MusicIslandController musicIslandController, int kind) {
        this.kind = kind;
        this.owner = musicIslandController;
    }

    /**
     * True only when all of these hold: a current source exists; it matches the given start time,
     * the same controller instance and an equal session key (compared null-safely); the controller
     * still treats it as current; and the source has started, or it has not stopped and the given
     * controller is also the controller's current one.
     */
    public boolean isCurrentSession(android.media.session.MediaController mediaController, String sessionKey, long startTime) {
        MusicIslandController musicIslandController = this.owner;
        MediaSessionHolder mediaSessionHolder = musicIslandController.currentSource;
        return mediaSessionHolder != null && mediaSessionHolder.startTime == startTime && mediaSessionHolder.initialController == mediaController && Objects.equals(mediaSessionHolder.owner.sessionKey, sessionKey) && musicIslandController.isCurrent(mediaSessionHolder) && (mediaSessionHolder.hasStarted || (!mediaSessionHolder.hasStopped && musicIslandController.currentController == mediaController));
    }
}
