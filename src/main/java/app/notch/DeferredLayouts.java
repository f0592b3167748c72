package app.notch;

import java.util.WeakHashMap;

/**
 * The pending blur-window bounds of each WindowBlurBridge (weakly keyed by the bridge), guarded by
 * the map's own monitor.
 */
public final class DeferredLayouts {
    public static final WeakHashMap pending = new WeakHashMap();

    private DeferredLayouts() {
    }
}
