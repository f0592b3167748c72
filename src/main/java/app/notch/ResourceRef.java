package app.notch;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * A loaded resource held by the engine under its key: whether the memory cache may keep it,
 * whether it may be recycled, and who is told when it is released.
 */
public final class ResourceRef {
    public final Resource resource;
    public final boolean persistent;
    public final boolean recyclable;
    public final Key key;
    public final ResourceReleaseListener listener;

    public ResourceRef(Resource resource, boolean persistent, boolean recyclable, Key key, ResourceReleaseListener listener) {
        Objects.requireNonNull(resource, "Argument must not be null");
        this.resource = resource;
        this.persistent = persistent;
        this.recyclable = recyclable;
        this.key = key;
        Objects.requireNonNull(listener, "Argument must not be null");
        this.listener = listener;
    }
}
