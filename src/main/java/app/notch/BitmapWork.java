package app.notch;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * Background work on the music artwork for the big island back thumb (album art as background).
 * Kind 2: an own copy of the artwork, so the background view does not share the icons' bitmap;
 * null when the artwork is missing or recycled.
 */
public final class BitmapWork implements Callable {
    public final Context context;
    public final int kind;
    public final Bitmap artwork;

    public BitmapWork(Context context, int kind, Bitmap artwork) {
        this.context = context;
        this.kind = kind;
        this.artwork = artwork;
    }

    @Override
    public final Object call() {
        if (artwork == null || artwork.isRecycled()) {
            return null;
        }
        Bitmap.Config config = artwork.getConfig() != null ? artwork.getConfig() : Bitmap.Config.ARGB_8888;
        return artwork.copy(config, false);
    }
}
