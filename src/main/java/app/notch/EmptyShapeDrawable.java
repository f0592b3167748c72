/*
 * Layer subclass that keeps AnimatedLayer's bounds step but discards its result, and leaves the
 * drawing hook empty.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

// A layer that draws nothing and always reports empty bounds.
public final class EmptyShapeDrawable extends AnimatedLayer {

   @Override
   public final void clearBounds(RectF bounds, Matrix matrix, boolean applyParents) {
      super.clearBounds(bounds, matrix, applyParents);
      // The base call runs first so its own work still happens; only then is its rectangle
      // overwritten with zeros.
      bounds.set(0.0F, 0.0F, 0.0F, 0.0F);
   }

   @Override
   public final void drawEmpty(Canvas canvas, Matrix matrix, int alpha, ShadowStyle shadow) {
   }

   public EmptyShapeDrawable(AnimatedDrawable drawable, LayerModel model) {
      super(drawable, model);
   }
}
