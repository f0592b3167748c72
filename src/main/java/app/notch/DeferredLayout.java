package app.notch;

import java.lang.ref.WeakReference;

/**
 * The last blur-window bounds a WindowBlurBridge was asked for, so a moved window is applied on the
 * next animation frame instead of at once. The owner is held weakly.
 */
public final class DeferredLayout {
    public final WeakReference<Object> ownerRef;
    public boolean firstLayout = true;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean settled;
    public boolean frameScheduled;

    public DeferredLayout(Object owner) {
        this.ownerRef = new WeakReference<>(owner);
    }
}
