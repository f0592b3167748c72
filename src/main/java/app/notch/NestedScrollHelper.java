/*
 * Static pass-throughs that hand each nested scroll or fling event to the given ViewParent and
 * return its answer unchanged; the class holds no state.
 */
package app.notch;

import android.view.View;
import android.view.ViewParent;

/**
 * Forwards nested scrolling calls to a {@link ViewParent}.
 */
public abstract class NestedScrollHelper {

	public static boolean nestedFling(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
		return parent.onNestedFling(target, velocityX, velocityY, consumed);
	}

	public static boolean nestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
		return parent.onNestedPreFling(target, velocityX, velocityY);
	}

	/**
	 * The parent writes the distances it consumes into consumed, index 0 for x and 1 for y, for
	 * the caller to read afterwards.
	 */
	public static void nestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
		parent.onNestedPreScroll(target, dx, dy, consumed);
	}

	public static void nestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	public static void nestedScrollAccepted(ViewParent parent, View child, View target, int axes) {
		parent.onNestedScrollAccepted(child, target, axes);
	}

	/**
	 * Returns whether the parent accepts the nested scroll; under the ViewParent contract
	 * nestedScrollAccepted follows only after true.
	 */
	public static boolean startNestedScroll(ViewParent parent, View child, View target, int axes) {
		return parent.onStartNestedScroll(child, target, axes);
	}

	public static void stopNestedScroll(ViewParent parent, View target) {
		parent.onStopNestedScroll(target);
	}

}
