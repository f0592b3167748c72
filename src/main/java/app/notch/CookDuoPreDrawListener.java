/*
 * Pre-draw listener that re-checks a CookDuoView's layout-derived value before each frame and
 * invalidates the view only when it moved. The kind fixed at construction picks the check: 0
 * tracks the root view's window x position for an attached left anchor, and any other value tracks
 * the lock icon's right edge as cached padding. Both branches return true, so the frame is never
 * cancelled.
 */
package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

import cook.duo.CookDuoView;

public final class CookDuoPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final CookDuoView view;

    public CookDuoPreDrawListener(CookDuoView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        switch (kind) {
            case 0: {
                CookDuoView view = this.view;
                View anchor = view.leftAnchor;
                if (anchor != null && anchor.isAttachedToWindow()) {
                    int[] offsets = view.locationBuffer;
                    // The old x is kept so that a redraw is requested only on a real change; the
                    // buffer lives on the view and persists across frames.
                    int previous = offsets[0];
                    offsets[0] = AppSupport.getWindowX(view.getRootView());
                    if (offsets[0] != previous) {
                        view.invalidate();
                    }
                }
                return true;
            }
            default: {
                CookDuoView view = this.view;
                // While the preview is paused, the cached padding is left unchanged.
                if (!view.previewActive) return true;
                if (!view.visibleBounds.isEmpty()) {
                    float iconRight = view.findLockIconRight();
                    boolean changed;
                    if (Float.isNaN(iconRight)) {
                        // NaN means there is no icon edge; this counts as a change only when a
                        // real value was cached before.
                        changed = Float.isNaN(view.cachedPadding) ^ true;
                    } else {
                        // Differences under half a pixel are ignored: with 100.0 cached, 100.3 is
                        // no change and 100.6 is a change.
                        changed = Float.isNaN(view.cachedPadding) || !(Math.abs(iconRight - view.cachedPadding) < 0.5F);
                    }

                    if (changed) {
                        view.cachedPadding = iconRight;
                        view.invalidate();
                    }
                }
                return true;
            }
        }
    }
}
