package app.notch;

import android.graphics.Bitmap;
import android.view.PixelCopy;

/**
 * Result of copying a sample of the liquid surface: once a copy shows any drawn pixel the frame
 * counts as presented and the task runs; otherwise the check is retried on a later frame. A copy
 * from an older generation does nothing.
 */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final LiquidSurfaceView view;
    public final int generation;
    public final Bitmap bitmap;
    public final MultiTaskRunnable task;
    public final int attempt;

    public PixelCopyListener(LiquidSurfaceView view, int generation, Bitmap bitmap, MultiTaskRunnable task, int attempt) {
        this.view = view;
        this.generation = generation;
        this.bitmap = bitmap;
        this.task = task;
        this.attempt = attempt;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        boolean drawn = copyResult == PixelCopy.SUCCESS && hasDrawnPixel(bitmap);
        bitmap.recycle();
        if (generation != view.generation) {
            return;
        }
        if (drawn) {
            task.run();
        } else {
            view.scheduleFrameRetry(task, generation, attempt);
        }
    }

    private static boolean hasDrawnPixel(Bitmap sample) {
        for (int y = 0; y < sample.getHeight(); y++) {
            for (int x = 0; x < sample.getWidth(); x++) {
                if ((sample.getPixel(x, y) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
