package app.notch;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;

/**
 * Receives a decoded bitmap together with the load options it was decoded with.
 */
public interface BitmapSink {
    void accept(Bitmap bitmap, Options options);
}
