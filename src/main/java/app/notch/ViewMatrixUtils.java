/*
 * Builds the matrix that maps a view's local coordinates into a given ancestor's coordinates.
 */
package app.notch;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewMatrixUtils {
    public static final ThreadLocal localMatrix = new ThreadLocal();
    public static final ThreadLocal localValues = new ThreadLocal();

    /**
     * Recursing to the outermost ancestor first means that, for a point, the view's own matrix
     * applies first. Then come its position and each parent's scroll and position, stopping below
     * viewGroup. Example: a child at left 10, in a parent at left 20 scrolled by 5, maps x 0 to
     * 25.
     */
    public static void concatAncestorMatrix(ViewGroup viewGroup, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != viewGroup) {
            View view2 = (View) parent;
            concatAncestorMatrix(viewGroup, view2, matrix);
            matrix.preTranslate(-view2.getScrollX(), -view2.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix matrix2 = view.getMatrix();
        if (matrix2.isIdentity()) {
            return;
        }
        matrix.preConcat(matrix2);
    }
}
