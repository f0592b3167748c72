package app.notch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Renders the music artwork for the island off the main thread: the source is drawn centre-cropped
 * into a width x height bitmap (the target view's size when none is given) and softened by a
 * down- and up-scale. Null when there is no source or size, or the render is no longer wanted.
 */
public final class ArtworkRenderer {
    /** The artwork is scaled down by this factor and back up, which blurs it. */
    public static final int SOFTEN = 4;

    public Bitmap renderBlur(Bitmap source, View view, int width, int height, ChangeTracker tracker,
            BitmapCallback callback) {
        if (width <= 0 || height <= 0) {
            width = view == null ? 0 : view.getWidth();
            height = view == null ? 0 : view.getHeight();
        }
        if (source == null || source.isRecycled() || width <= 0 || height <= 0 || !callback.getAsBoolean()) {
            return null;
        }
        // Centre crop: the largest part of the source with the target's aspect ratio.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int cropWidth = Math.min(srcWidth, (int) ((long) srcHeight * width / height));
        int cropHeight = Math.min(srcHeight, (int) ((long) srcWidth * height / width));
        int left = (srcWidth - cropWidth) / 2;
        int top = (srcHeight - cropHeight) / 2;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap small = Bitmap.createBitmap(Math.max(1, width / SOFTEN), Math.max(1, height / SOFTEN),
                Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, small.getWidth(), small.getHeight()), paint);
        if (!callback.getAsBoolean()) {
            small.recycle();
            return null;
        }
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        if (result != small) {
            small.recycle();
        }
        return result;
    }
}
