package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The artwork found for the playing track and where it came from (the media session's metadata
 * or the notification), with the player app's icon.
 */
public final class MusicInfo {
    public final Bitmap artwork;
    public final Drawable appIcon;
    public final boolean fromSession;
    public final boolean fromNotification;

    public MusicInfo(Bitmap artwork, Drawable appIcon, boolean fromSession, boolean fromNotification) {
        this.artwork = artwork;
        this.appIcon = appIcon;
        this.fromSession = fromSession;
        this.fromNotification = fromNotification;
    }
}
