package app.notch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Bitmap sizes, collection snapshots and the main-thread handler for the image loading code. */
public final class SnapshotUtil {
    private static volatile Handler mainHandler;

    private SnapshotUtil() {
    }

    /** The bytes the bitmap's pixels take; a recycled bitmap throws. */
    public static int getBitmapByteSize(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap
                    + "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " + bitmap.getConfig());
        }
        return bitmap.getAllocationByteCount();
    }

    /** A copy to iterate while the collection may change; null elements are left out. */
    public static List snapshot(Collection collection) {
        ArrayList result = new ArrayList(collection.size());
        for (Object item : collection) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (SnapshotUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
