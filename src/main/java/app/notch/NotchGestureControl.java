package app.notch;

import java.io.File;

import com.bumptech.glide.load.Options;

/** Writes a loaded drawable resource to a cache file, and names the strategy used for it. */
public interface NotchGestureControl {
    boolean saveBitmap(Object resource, File file, Options options);

    int encodeStrategy(Options options);
}
