package app.notch;

import android.widget.PopupWindow;

/**
 * Static pass-through helpers that read and set a PopupWindow's overlap-anchor flag and window
 * layout type by calling the matching PopupWindow methods directly. Those methods exist from API
 * 23.
 */
public abstract class PopupWindowCompat {
   public static boolean getOverlapAnchor(PopupWindow window) {
      return window.getOverlapAnchor();
   }

   public static int getWindowLayoutType(PopupWindow window) {
      return window.getWindowLayoutType();
   }

   public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
      window.setOverlapAnchor(overlapAnchor);
   }

   public static void setWindowLayoutType(PopupWindow window, int layoutType) {
      window.setWindowLayoutType(layoutType);
   }
}
