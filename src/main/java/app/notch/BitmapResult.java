package app.notch;

import android.graphics.Bitmap;

/**
 * Outcome of rendering the music island's blurred artwork: whether to publish, and the bitmap
 * (null when nothing was rendered).
 */
public final class BitmapResult {
    public final boolean success;
    public final Bitmap bitmap;

    public BitmapResult(boolean success, Bitmap bitmap) {
        this.success = success;
        this.bitmap = bitmap;
    }
}
