/*
 * Samples an 8x8 grid of a bitmap's pixels to find its mean luminance and how much of it is light
 * and nearly grey, then keeps the bitmap, a copy of its bounds and both measures. The grey share
 * becomes a 0-to-1 weight only when the constructor flag is set; otherwise the weight stays zero.
 * recycle() releases the held bitmap.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public final class BackdropPhotometry {

    public final Bitmap bitmap;

    /**
     * Lies in [0,1]. It is zero whenever the constructor's flag is false.
     */
    public final float applicationMapping;

    public final float meanLuminance;

    public final Rect bounds;

    public BackdropPhotometry(Bitmap bitmap, Rect rect, boolean z) {
        this.bitmap = bitmap;
        this.bounds = new Rect(rect);
        float f = 0.0f;
        int lightNeutralSamples = 0;
        float totalLuminance = 0.0f;
        // Sample an 8x8 grid spread evenly over the bitmap.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Indices map to pixel positions (size-1)*index/7, so index 0 hits the first pixel
                // and 7 hits the last. With a width of 100, column 3 lands on x = 297/7 = 42.
                int pixel = bitmap.getPixel(((bitmap.getWidth() - 1) * col) / 7, ((bitmap.getHeight() - 1) * row) / 7);
                float redRaw = (pixel >>> 16) & 0xff;
                float red = redRaw / 255.0f;
                float greenRaw = (pixel >>> 8) & 0xff;
                float green = greenRaw / 255.0f;
                float blueRaw = pixel & 0xff;
                float blue = blueRaw / 255.0f;
                totalLuminance += ((redRaw * 0.2126f) + (greenRaw * 0.7152f) + (blueRaw * 0.0722f)) / 255.0f;
                float luminance = (red * 0.2126f) + (green * 0.7152f) + (blue * 0.0722f);
                float max = Math.max(red, Math.max(green, blue));
                float min = Math.min(red, Math.min(green, blue));
                // A sample counts as light-neutral when its luminance exceeds 0.7 and its
                // brightest and darkest channels differ by less than 0.14.
                if (luminance > 0.7f && max - min < 0.14f) {
                    lightNeutralSamples++;
                }
            }
        }
        this.meanLuminance = Math.max(0.0f, Math.min(1.0f, totalLuminance / 64.0f));
        float neutralFraction = lightNeutralSamples / 64.0f;
        // A fraction of 0.62 maps to 0 and 0.80 maps to 1. For example, 48 of 64 samples gives
        // (0.75-0.62)/0.18 ≈ 0.72.
        float applicationMapping = Math.max(0.0f, Math.min(1.0f, (neutralFraction - 0.62f) / 0.18f));
        if (z) {
            f = StringFormatter.cubicBlend(applicationMapping, 2.0f, 3.0f, applicationMapping * applicationMapping);
        }
        this.applicationMapping = f;
        Log.d("CookSiriBackdrop", "photometry referenceRgb=" + Integer.toHexString(bitmap.getPixel(((bitmap.getWidth() - 1) * 7) / 8, (bitmap.getHeight() - 1) / 6)) + " mean=" + this.meanLuminance + " applicationMapping=" + this.applicationMapping);
        Log.d("CookSiriBackdrop", "backdrop scene application=" + z + " lightNeutral=" + lightNeutralSamples + "/64 applicationMapping=" + this.applicationMapping);
    }

    /**
     * Recycles the held bitmap once; later calls see isRecycled() and do nothing. The bitmap must
     * not be drawn after this.
     */
    public final void recycle() {
        Bitmap bitmap = this.bitmap;
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
