/*
 * Adds a straight line to (pointX, pointY) in the path's untransformed space. It maps the path
 * back by the inverse matrix, draws the line, then reapplies the matrix.
 */
package app.notch;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LinePoint extends PathTransform {
  public float pointX;public float pointY;

  @Override public final void transformPath(Matrix matrix, Path path) {
    Matrix inverse = this.matrix;
    matrix.invert(inverse);
    path.transform(inverse);
    path.lineTo(pointX, pointY);
    path.transform(matrix);
  }
}
