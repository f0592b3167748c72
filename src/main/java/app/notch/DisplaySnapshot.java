/*
 * Captures display and notch measurements from a TaskHandle once, in the constructor, into final
 * fields, so later reads see the values from that moment.
 */
package app.notch;

public final class DisplaySnapshot {
    public final TaskHandle source;
    public final long rootId;
    public final long frameId;
    public final int itemHeight;
    public final int maxSize;
    public final int topInset;
    public final int rotation;
    public final boolean isFolded;

    public DisplaySnapshot(TaskHandle source) {
        this.source = source;
        this.rootId = NotchOrientation.transitionState.version;
        NotchExpandGate callback = source.callback;
        this.frameId = callback.version;
        this.itemHeight = callback.getSavedNotchWidth();
        // maxSize never drops below itemHeight: a saved width of 120 with a minimum of 90 gives
        // 120.
        this.maxSize = Math.max(this.itemHeight, source.scheduler.computeMinWidth());
        this.topInset = source.scheduler.computeDensityHeight();
        this.rotation = source.scheduler.windowManager.getDefaultDisplay().getRotation();
        this.isFolded = source.callback.isRotationAllowed();
    }
}
