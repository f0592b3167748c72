/*
 * Weak reference to a ResourceRef that records its Glide key and the target's persistent flag at
 * construction, so both stay readable after the target is collected and the reference reaches the
 * queue; result starts as null.
 */
package app.notch;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public final class WeakTargetRef extends WeakReference {
    public final Key key;
    public Resource result;
    public final boolean persistent;

    public WeakTargetRef(Key resourceKey, ResourceRef targetRef, ReferenceQueue queue) {
        super(targetRef, queue);
        ActivityPolicy.checkNotNull(resourceKey, "Argument must not be null");
        this.key = resourceKey;
        boolean persistent = targetRef.persistent;
        this.result = null;
        this.persistent = persistent;
    }
}
