/*
 * Keeps one size override per View in a static weak map, so an entry can go once its view is
 * garbage-collected. getOrCreate returns an applied override or makes a new one. tryReuse reports
 * whether the current override already matches a size and restores the view when it does not.
 */
package app.notch;

import android.view.View;

import java.util.WeakHashMap;

public abstract class ViewHelperCache {

    public static final WeakHashMap cache = new WeakHashMap();

    public static boolean isActive(View view) {
        ViewSizeOverride helper = (ViewSizeOverride) cache.get(view);
        return (helper != null) && helper.isApplied();
    }

    public static ViewSizeOverride getOrCreate(View view, int width, int height) {
        // Missing layout params or a non-positive width or height returns null and leaves the
        // cache untouched.
        if (view.getLayoutParams() == null || width <= 0 || height <= 0) {
            return null;
        }

        ViewSizeOverride existing = (ViewSizeOverride) cache.get(view);
        // An applied override is returned even if its size differs from the one requested.
        if (existing != null && existing.isApplied()) {
            return existing;
        }

        ViewSizeOverride helper = new ViewSizeOverride(view, width, height);
        cache.put(view, helper);
        return helper;
    }

    public static boolean tryReuse(View view, int width, int height) {
        ViewSizeOverride helper = (ViewSizeOverride) cache.get(view);

        if (helper == null) {
            return false;
        }

        // Reuse only if still active and same size
        if (helper.isApplied()
                && helper.targetWidth == width
                && helper.targetHeight == height) {
            return true;
        }

        // Otherwise restore the view
        helper.restore();
        return false;
    }
}
