package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * What the music source reports at one moment: track, progress, whether audio is active and the
 * session is playing, and the player app's icon. artwork may be null.
 */
public final class MusicSnapshot {
    public final String title;
    public final String artist;
    public final String packageName;
    public final long position;
    public final long duration;
    public final boolean active;
    public final boolean playing;
    public final boolean seekable;
    public final boolean showSkipButtons;
    public final Bitmap artwork;
    public final Drawable appIcon;

    public MusicSnapshot(String title, String artist, String packageName, long position, long duration, boolean active,
                         boolean playing, boolean seekable, boolean showSkipButtons, Bitmap artwork, Drawable appIcon) {
        this.title = title;
        this.artist = artist;
        this.packageName = packageName;
        this.position = position;
        this.duration = duration;
        this.active = active;
        this.playing = playing;
        this.seekable = seekable;
        this.showSkipButtons = showSkipButtons;
        this.artwork = artwork;
        this.appIcon = appIcon;
    }
}
