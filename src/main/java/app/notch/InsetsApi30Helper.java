/*
 * Static pass-throughs to the API 30 window insets classes. They build insets animations and
 * bounds, set insets on a WindowInsets.Builder, and toggle the light status bar and light
 * navigation bar appearance on a WindowInsetsController.
 */
package app.notch;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsApi30Helper {
   public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
      // setSystemBarsAppearance takes new flags and a mask. Passing 0 under mask 16
      // (APPEARANCE_LIGHT_NAVIGATION_BARS) clears only that flag and leaves the others as they
      // were.
      windowInsetsController.setSystemBarsAppearance(0, 16);
   }

   public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(0, 8);
   }

   public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(0, 0);
   }

   public static WindowInsetsAnimation.Bounds newInsetsBounds(Insets insets, Insets insets2) {
      return new WindowInsetsAnimation.Bounds(insets, insets2);
   }

   public static WindowInsetsAnimation newInsetsAnimation(int i, Interpolator interpolator, long j) {
      return new WindowInsetsAnimation(i, interpolator, j);
   }

   public static void noOp() {
   }

   public static void setBuilderInsets(WindowInsets.Builder builder, int i, Insets insets) {
      builder.setInsets(i, insets);
   }

   public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(16, 16);
   }

   /**
    * Value and mask both 8 (APPEARANCE_LIGHT_STATUS_BARS) set that flag alone.
    */
   public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(8, 8);
   }
}
