package app.notch;

import cook.display.CookOrientationRootLayout;

/** Geometry registered for one orientation root layout; pending is its not yet applied update. */
public final class GeometryEntry {
    public final CookOrientationRootLayout layout;
    public Runnable pending;

    public GeometryEntry(CookOrientationRootLayout layout) {
        this.layout = layout;
    }
}
