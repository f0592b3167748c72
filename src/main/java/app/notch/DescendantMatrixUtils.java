/*
 * Builds the transform that maps a descendant view's local coordinates into a CoordinatorLayout's
 * coordinates by recursing up the parent chain and prepending each level's offset, scroll and
 * matrix.
 */
package app.notch;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantMatrixUtils {

    public static void prependViewMatrix(
            CoordinatorLayout coordinatorLayout, View child,
            Matrix matrix) {
        ViewParent parent = child.getParent();
        // Ancestors are handled first, so their transforms end up outermost. The climb stops at
        // the coordinator or at a parent that is not a View.
        if (parent instanceof View && parent != coordinatorLayout) {
            View parentView = (View) parent;
            prependViewMatrix(coordinatorLayout, parentView, matrix);
            // A parent's scroll is subtracted because scrolling shifts its children the other way.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        // Example: a child at left 10 inside a parent at left 20 scrolled by 5 gives
        // T(20)·T(-5)·T(10), so the child's x=0 maps to 25.
        matrix.preTranslate(child.getLeft(), child.getTop());
        if (!child.getMatrix().isIdentity()) {
            matrix.preConcat(child.getMatrix());
        }
    }

    /**
     * Static per-thread holders; each thread sees only its own stored value.
     */
    public static final ThreadLocal threadLocalMatrix = new ThreadLocal();
    public static final ThreadLocal threadLocalInverseMatrix = new ThreadLocal();
}
