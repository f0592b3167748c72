/*
 * Owns one tracked resource and releases it either at once, stopping its tracking, or by posting
 * it deferred while keeping it.
 */
package app.notch;

public final class ResourceHolder {

    public Object resource;
    public boolean armed;
    public boolean pending;
    public boolean retained;

    public final void release(boolean pendingRelease) {
        if (resource == null) {
            return;
        }
        // While retained after a deferred post, further pending releases are ignored; a
        // non-pending release still frees it.
        if (pendingRelease && retained) {
            return;
        }
        boolean shouldPostDeferred;
        shouldPostDeferred = pendingRelease && armed && pending;
        armed = false;
        pending = false;
        retained = shouldPostDeferred;
        if (shouldPostDeferred) {
            ViewStateTracker.postDeferred(resource);
            return;
        }
        Object x = this.resource;
        this.resource = null;
        ViewStateTracker.stopTracking(x);
    }
}
