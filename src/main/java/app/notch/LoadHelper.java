package app.notch;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Settings of one image load shared by its load stages.
 */
public final class LoadHelper {
    public DiskCacheStrategy cacheStrategy;
}
