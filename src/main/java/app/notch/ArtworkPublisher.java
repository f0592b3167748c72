package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The music step that publishes a track's artwork: it starts the icon controller's artwork request
 * for the pending source holder, keeps the request on the holder, and when the request reports, the
 * holder is completed (its waiters run) after the result is handed on to the step's callback.
 */
public final class ArtworkPublisher implements ServiceTaskBase {
    public final MusicIslandController owner;
    public final BindingHost source;
    public final Bitmap art;
    public final Drawable appIcon;
    public final boolean seekable;
    public final MediaSessionHolder pending;

    public ArtworkPublisher(MusicIslandController owner, BindingHost source, Bitmap art, Drawable appIcon,
                            boolean seekable, MediaSessionHolder pending) {
        this.owner = owner;
        this.source = source;
        this.art = art;
        this.appIcon = appIcon;
        this.seekable = seekable;
        this.pending = pending;
    }

    @Override
    public final Cancelable dispatch(ResultCallback12 callback) {
        MusicIslandController.ensureMainThread();
        MediaSessionHolder holder = pending;
        ResultCallback12 done = (value, error) -> {
            try {
                callback.onResult(value, error);
            } finally {
                MusicIslandController.completeAll(holder);
            }
        };
        // The request carries the source's key, which its views check against the current holder
        // (MediaSessionSupplier.isCurrentSession) before taking the artwork.
        AsyncTaskHolder request = owner.iconController.createArtworkRequest(holder.controller, holder.owner.sessionKey,
                holder.startTime, art, art, appIcon, seekable, done);
        holder.stateListener = request;
        return new CancelWrapper(owner, holder, request, 1);
    }
}
