package app.notch;

import com.bumptech.glide.load.Key;

/**
 * Told when an engine resource under a key is released, so it can go back to the memory cache.
 */
public interface ResourceReleaseListener {
    void onResourceReleased(Key key, ResourceRef resource);
}
