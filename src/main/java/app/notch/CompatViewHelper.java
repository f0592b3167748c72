package app.notch;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

/**
 * Each hidden View call is tried until it throws NoSuchMethodError. After that the static flag
 * turns it off for every instance for the rest of the process, and later calls do nothing.
 */
public class CompatViewHelper extends AppSupport {
   public static boolean matrixSupported = true;
   public static boolean inverseMatrixSupported = true;
   public static boolean leftTopRightBottomSupported = true;
   public static boolean layerTypeSupported = true;

   public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
      if (leftTopRightBottomSupported) {
         try {
            ViewBoundsUtil.setBounds(v, left, top, right, bottom);
         } catch (NoSuchMethodError e) {
            leftTopRightBottomSupported = false;
         }
      }
   }

   public void setAnimationMatrix(View view, Matrix matrix) {
      if (matrixSupported) {
         try {
            ViewMatrixApi.setMatrix(view, matrix);
         } catch (NoSuchMethodError e) {
            matrixSupported = false;
         }
      }
   }

   public void setInverseAnimationMatrix(View view, Matrix matrix) {
      if (inverseMatrixSupported) {
         try {
            ViewMatrixApi.setInverseMatrix(view, matrix);
         } catch (NoSuchMethodError e) {
            inverseMatrixSupported = false;
         }
      }
   }

   @Override
   public void setViewFlags(View view, int visibility) {
      // On API 28 the superclass path is used instead of the direct call.
      if (Build.VERSION.SDK_INT == 28) {
         super.setViewFlags(view, visibility);
      } else {
         if (layerTypeSupported) {
            try {
               TransitionVisibility.setTransitionVisible(view, visibility);
            } catch (NoSuchMethodError e) {
               layerTypeSupported = false;
            }
         }
      }
   }
}
