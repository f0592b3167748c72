/*
 * Provides static drawing helpers: trimming a Path to a fraction of its length, closing a
 * Closeable, reading the system display density and resizing a bitmap. trimPath borrows a
 * PathMeasure and two Path objects from static PathCache pools, so that state is shared by every
 * caller.
 */
package app.notch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.io.Closeable;

public abstract class DrawUtils {
    public static final Matrix tempMatrix = new Matrix();
    public static final PathCache measurePool = new PathCache(3);
    public static final PathCache tempPathPool = new PathCache(4);
    public static final PathCache segmentPool = new PathCache(5);
    public static final PathCache pathPool = new PathCache(6);
    public static final float HALF_SQRT2 = (float) (Math.sqrt(2.0d) / 2.0d);

    // Cuts the path down to the [start, end] fraction shifted by offset, wrapping around its length.
    public static void trimPath(Path inputPath, float start, float end, float offset) {
        PathMeasure pathMeasure = (PathMeasure) measurePool.get();
        Path trimmed = (Path) tempPathPool.get();
        Path wrapped = (Path) segmentPool.get();
        pathMeasure.setPath(inputPath, false);
        float length = pathMeasure.getLength();
        // Leaves the path unchanged when start is 1 and end is 0, when the path is shorter than 1
        // unit, or when the range covers the whole length within 0.01.
        if ((start != 1.0f || end != 0.0f) && !(length < 1.0f) && !(Math.abs((end - start) - 1.0f) < 0.01d)) {
            float startLength = start * length;
            float endLength = end * length;
            float min = Math.min(startLength, endLength);
            float max = Math.max(startLength, endLength);
            float offsetLength = offset * length;
            float newStart = min + offsetLength;
            float newEnd = max + offsetLength;
            // Example with length 100, start 0.2, end 0.5 and offset 0.9: the range becomes 110 to
            // 140, both ends pass the length, and both wrap to 10 and 40.
            if (newStart >= length && newEnd >= length) {
                newStart = CookLauncherUtils.floorMod((int) newStart, (int) length);
                newEnd = CookLauncherUtils.floorMod((int) newEnd, (int) length);
            }
            // Negative ends are wrapped one at a time, and the int casts drop any fractional part.
            if (newStart < 0.0f) {
                newStart = CookLauncherUtils.floorMod((int) newStart, (int) length);
            }
            if (newEnd < 0.0f) {
                newEnd = CookLauncherUtils.floorMod((int) newEnd, (int) length);
            }
            // Equal ends mean an empty range, so the path is cleared.
            if (newStart == newEnd) {
                inputPath.reset();
                return;
            }
            // When start lies after end, for example start 80 and end 30 with length 100, start
            // becomes -20 and the segment crosses the path's start.
            if (newStart >= newEnd) {
                newStart -= length;
            }
            trimmed.reset();
            pathMeasure.getSegment(newStart, newEnd, trimmed, true);
            // getSegment clamps to 0..length, so the missing piece is added separately: an end
            // past the length adds 0..(end mod length), and a negative start adds (start +
            // length)..length; start -20 with end 30 gives 0..30 plus 80..100.
            if (newEnd > length) {
                wrapped.reset();
                pathMeasure.getSegment(0.0f, newEnd % length, wrapped, true);
                trimmed.addPath(wrapped);
            } else if (newStart < 0.0f) {
                wrapped.reset();
                pathMeasure.getSegment(newStart + length, length, wrapped, true);
                trimmed.addPath(wrapped);
            }
            inputPath.set(trimmed);
        }
    }

    /**
     * Rethrows unchecked exceptions and swallows only checked ones such as IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses system resources, so this is the default display's density, independent of any
     * Activity's configuration.
     */
    public static float screenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Returns the same bitmap when the size already matches; otherwise the input is recycled, so
     * callers must not draw the original after a resize.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return scaled;
    }
}
