package app.notch;

import java.util.Map;
import java.util.WeakHashMap;

/** The edge-glow windows, one per accessibility service (held weakly). */
public final class EdgeGlowManager {
    public static Map<Object, EdgeGlowWindow> windows;

    private EdgeGlowManager() {
    }

    public static synchronized void ensureInit() {
        if (windows == null) {
            windows = new WeakHashMap<>();
        }
    }
}
