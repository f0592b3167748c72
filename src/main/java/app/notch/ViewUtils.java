/*
 * Finds views by resource id name, measures heights and margin or padding gaps, and attaches
 * listeners to the two notification layouts. isNotifLayout recognises those layouts through
 * getViewIdName. heightOrDefault and trackNotifLayout both depend on that check, and
 * trackNotifLayout records at most one LayoutHeightAdjuster per view in the shared map.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.WeakHashMap;

/**
 * View helpers.
 */
public abstract class ViewUtils {

    /**
     * Keys are held weakly, so a view's entry disappears once the view is garbage-collected. The
     * map serves as the already-tracked check in trackNotifLayout.
     */
    public static final WeakHashMap attachListeners = new WeakHashMap();

    /**
     * Looks the name up as an "id" resource in the app's package. getIdentifier returns 0 for an
     * unknown name, which maps to null, and the search covers only the anchor and its descendants.
     */
    public static View findViewByName(View anchor, String name) {
        if (anchor == null) {
            return null;
        }
        int id = anchor.getResources().getIdentifier(name, "id", anchor.getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        return anchor.findViewById(id);
    }

    /** Asks a view to redraw; a null view is ignored. */
    public static void invalidate(View view) {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Returns 0 for a GONE view and -1 when width is 1 or less. Otherwise it measures at exactly
     * that width.
     */
    public static int measureHeight(View view, int width, boolean useLayoutHeight) {
        if (view.getVisibility() == View.GONE) {
            return 0;
        }
        if (width <= 1) {
            return -1;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int exactHeight = 0;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a positive pixel height pins the
        // measurement. For example, height 120 gives EXACTLY 120, while WRAP_CONTENT leaves the
        // height UNSPECIFIED.
        if (useLayoutHeight && params != null && params.height > 0) {
            exactHeight = params.height;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                exactHeight,
                exactHeight > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    public static boolean isNotifLayout(View view) {
        String name = getViewIdName(view);
        return "layoutNotif".equals(name) || "layoutSingleNotif".equals(name);
    }

    /**
     * Has a side effect: a notification layout gets its tracking listener registered before its
     * positive layout height, or else the fallback, is returned.
     */
    public static int heightOrDefault(View view, int fallback) {
        if (!isNotifLayout(view)) {
            return fallback;
        }
        trackNotifLayout(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        return fallback;
    }

    /**
     * Negative margins count as 0. For example, left -8 and right 12 sum to 12.
     */
    public static int getMarginSum(View view, boolean horizontal) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return 0;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        if (horizontal) {
            return Math.max(0, margins.leftMargin) + Math.max(0, margins.rightMargin);
        }
        return Math.max(0, margins.topMargin) + Math.max(0, margins.bottomMargin);
    }

    /**
     * Uses getMethod, so only public no-argument methods are found. Only reflective failures and a
     * null instance map to -1.
     */
    public static int invokeIntGetter(Object instance, String methodName) {
        if (instance == null) {
            return -1;
        }
        try {
            java.lang.reflect.Method method = instance.getClass().getMethod(methodName);
            Object result = method.invoke(instance);
            return ((Number) result).intValue();
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    public static String getViewIdName(View view) {
        // Views without an id have a non-positive id. Generated ids not defined as resources make
        // getResourceEntryName throw, which also yields "".
        if (view == null || view.getId() <= 0) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Walks upward, adding each view's margins below the target and every ancestor's padding,
     * including the target's own. For example, a view with margins 4+4 inside target padding 8+8
     * gives 24. The result is 0 when view is target, and -1 when target is not an ancestor.
     */
    public static int measureGapBetween(View view, View target, boolean horizontal) {
        int extra = 0;
        View current = view;
        while (current != target) {
            extra += getMarginSum(current, horizontal);
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
            if (current == null) {
                return -1;
            }
            extra += horizontal ? current.getPaddingLeft() + current.getPaddingRight() : current.getPaddingTop() + current.getPaddingBottom();
        }
        return extra;
    }

    public static void trackNotifLayout(View view) {
        // Non-notification views and views already in the map are ignored, so repeated calls never
        // add a second listener.
        if (!isNotifLayout(view) || attachListeners.containsKey(view)) {
            return;
        }
        LayoutHeightAdjuster listener = new LayoutHeightAdjuster(view);
        attachListeners.put(view, listener);
        view.addOnAttachStateChangeListener(listener);
        // The listener only fires on future attach events, so an already-attached view gets the
        // attach callback immediately.
        if (view.isAttachedToWindow()) {
            listener.onViewAttachedToWindow(view);
        }
    }

}
