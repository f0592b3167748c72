package app.notch;

import cook.display.CookOrientationRootLayout;

import java.util.WeakHashMap;

/** Geometry entries of the orientation root layouts, and how many were dropped with work still pending. */
public final class GeometryRegistry {
    public static final WeakHashMap<CookOrientationRootLayout, GeometryEntry> entries = new WeakHashMap<>();
    public static long discardedCount;

    private GeometryRegistry() {
    }
}
