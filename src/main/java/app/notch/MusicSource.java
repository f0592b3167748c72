package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.SystemClock;

/**
 * The scene's current music: title, artist, position, duration and seekability of the session the
 * scene's media tracker follows (read after refreshing it), and the music settings.
 */
public final class MusicSource {
    public final Context context;
    public final MediaSessionTracker tracker;
    public final Settings settings;
    public boolean retired;

    /** The music settings: the service's primary preferences. */
    public static final class Settings {
        public final SharedPreferences preferences;

        public Settings(SharedPreferences preferences) {
            this.preferences = preferences;
        }
    }

    public MusicSource(NativeScene scene) {
        this.context = scene.service;
        this.tracker = scene.touchOwner;
        this.settings = new Settings((SharedPreferences) scene.prefs.primary);
    }

    public final boolean isActive() {
        return !this.retired && this.tracker != null && this.tracker.isOwnerCurrent();
    }

    private MediaController controller() {
        this.tracker.refresh();
        return this.tracker.controller;
    }

    private MediaMetadata metadata() {
        MediaController controller = controller();
        return controller == null ? null : controller.getMetadata();
    }

    public final String getTitle() {
        MediaMetadata metadata = metadata();
        String title = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        return title == null ? "" : title;
    }

    public final String getArtist() {
        MediaMetadata metadata = metadata();
        String artist = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        return artist == null ? "" : artist;
    }

    /** Milliseconds into the track, or 0 without a playback state. */
    public final long getPosition() {
        MediaController controller = controller();
        PlaybackState state = controller == null ? null : controller.getPlaybackState();
        return state == null ? 0L : Math.max(0L, positionNow(state));
    }

    /** The state's position, moved on by the time since its last update while playing. */
    public static long positionNow(PlaybackState state) {
        long position = state.getPosition();
        long updated = state.getLastPositionUpdateTime();
        if (state.getState() == PlaybackState.STATE_PLAYING && updated > 0L) {
            position += (long) ((SystemClock.elapsedRealtime() - updated) * state.getPlaybackSpeed());
        }
        return position;
    }

    /** Track length in milliseconds, or 0 when unknown. */
    public final long getDuration() {
        MediaMetadata metadata = metadata();
        return metadata == null ? 0L : Math.max(0L, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
    }

    public final boolean isSeekable() {
        MediaController controller = controller();
        PlaybackState state = controller == null ? null : controller.getPlaybackState();
        return state != null && (state.getActions() & PlaybackState.ACTION_SEEK_TO) != 0;
    }
}
