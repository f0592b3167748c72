/*
 * Keeps static weak maps keyed by view, plus view-tree and layout-params helpers. Every method
 * here that reads or writes boundsByView locks it first. An entry disappears once its key view is
 * collected. setOverrideBounds creates an entry only for a target named notifSizeLayout or
 * notifSingleSizeLayout, but then updates an existing entry for any target.
 */
package app.notch;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class ViewBoundsRegistry {
    public static final WeakHashMap viewOwners = new WeakHashMap<>();
    public static final WeakHashMap<View, WeakWindowRefs> boundsByView = new WeakHashMap<>();

    /**
     * 移除视图的边界映射
     */
    public static void forgetView(View view) {
        if (view == null) {
            return;
        }
        synchronized (boundsByView) {
            boundsByView.remove(view);
        }
    }

    /**
     * Walks the parent chain, counting the view itself, and stops at the first parent that is not
     * a View.
     */
    public static boolean isDescendantOf(View child, View ancestor) {
        View current = child;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            ViewParent parent = current.getParent();
            if (parent instanceof View) {
                current = (View) parent;
            } else {
                current = null;
            }
        }
        return false;
    }

    public static boolean isNotifSizeLayout(View view) {
        // A view without a positive id has no name to match; a failed resource lookup also returns
        // false.
        if (view == null || view.getId() <= 0) {
            return false;
        }
        try {
            String name = view.getResources().getResourceEntryName(view.getId());
            return "notifSizeLayout".equals(name) || "notifSingleSizeLayout".equals(name);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static void setOverrideBounds(View host, View target, Rect rect) {
        if (host == null) {
            return;
        }
        synchronized (boundsByView) {
            WeakWindowRefs state = boundsByView.get(host);
            // An empty rect is ignored and leaves any existing entry unchanged.
            if (rect.isEmpty()) {
                return;
            }
            if (state == null && !isNotifSizeLayout(target)) {
                return;
            }
            if (state == null) {
                state = new WeakWindowRefs();
                boundsByView.put(host, state);
            }
            state.anchorRef = new WeakReference<>(target);
            // The rect is copied, so later changes by the caller do not alter the stored bounds;
            // the target is held only weakly.
            state.bounds = new Rect(rect);
        }
    }

    /**
     * Accepts only gravity 51 with both sizes above 1 and both offsets above -9000. For example,
     * x=10, y=20 and a size of 100 by 50 give Rect(10, 20, 110, 70).
     */
    public static Rect boundsOf(WindowManager.LayoutParams params) {
        if (params == null || params.gravity != 51 || params.width <= 1 || params.height <= 1
                || params.x <= -9000
                || params.y <= -9000) {
            return null;
        }
        return new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
    }
}
