/*
 * Tracks a size override on one view, which it holds weakly, and reports whether the override
 * still holds. isApplied accepts it only while a shared cache maps the view to this instance and
 * the view still uses the same params object carrying the last sizes written. A global transition
 * generation must also be unchanged. applySize changes the size only in that case, and restore
 * writes the size back only in that case.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewSizeOverride {
    public final ViewGroup.LayoutParams originalParams;
    public final WeakReference viewRef;
    public final int targetWidth;
    public final int targetHeight;
    public final long stamp;
    public int savedWidth;
    public int savedHeight;

    public ViewSizeOverride(View view, int width, int height) {
        viewRef = new WeakReference(view);
        originalParams = view.getLayoutParams();
        targetWidth = width;
        targetHeight = height;
        savedWidth = originalParams.width;
        savedHeight = originalParams.height;
        // The generation is captured at creation, and any later change to it makes isApplied
        // false.
        stamp = NotchOrientation.transitionState.generation;
    }

    public final boolean restore() {
        View view = (View) viewRef.get();
        // This must be computed before the cache entry is removed, because after removal isApplied
        // would always be false.
        boolean applied = isApplied();
        if (view != null) {
            WeakHashMap cache = ViewHelperCache.cache;
            if (cache.get(view) == this) cache.remove(view);
        }
        if (applied) {
            // Only an override that still holds writes the target size back, and the return value
            // tells the caller whether that happened.
            originalParams.width = targetWidth;
            originalParams.height = targetHeight;
            view.setLayoutParams(originalParams);
        }
        return applied;
    }

    public final boolean isApplied() {
        View view = (View) viewRef.get();
        if (view != null) {
            WeakHashMap cache = ViewHelperCache.cache;
            if (cache.get(view) == this && view.getLayoutParams() == originalParams && originalParams.width == savedWidth && originalParams.height == savedHeight && stamp == NotchOrientation.transitionState.generation) {
                return true;
            }
        }
        return false;
    }

    public final boolean applySize(int width, int height) {
        if (!isApplied()) return false;
        View view = (View) viewRef.get();
        // The saved sizes follow each write, so the next isApplied check still matches the params.
        savedWidth = width;
        savedHeight = height;
        originalParams.width = width;
        originalParams.height = height;
        view.setLayoutParams(originalParams);
        return true;
    }
}
