/*
 * Shared touch listener whose kind selects one of three behaviours: dropping focus in a colour
 * palette fragment, timing a press inside a dropdown popup, or feeding a gesture detector.
 */
package app.notch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.PopupWindow;

public final class TouchHandler2 implements View.OnTouchListener {
   public final int kind;
   public final Object owner;

   public TouchHandler2(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      boolean handled = false;
      switch (this.kind) {
         case 0:
            ColorPaletteFragment fragment = (ColorPaletteFragment)this.owner;
            // A touch on any other view while the focused view has focus clears that focus and
            // hides the soft keyboard, consuming the event.
            if (view != fragment.focusedView && fragment.focusedView.hasFocus()) {
               fragment.focusedView.clearFocus();
               InputMethodManager inputManager =
                  (InputMethodManager)fragment.requireActivity().getSystemService("input_method");
               inputManager.hideSoftInputFromWindow(fragment.focusedView.getWindowToken(), 0);
               fragment.focusedView.clearFocus();
               handled = true;
            }
            break;
         case 1:
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            DropdownPopup popup = (DropdownPopup)this.owner;
            // A press that starts inside the popup's bounds schedules dismissTask after 250 ms and
            // ACTION_UP cancels it, so only a press held for at least 250 ms runs it; this kind
            // never consumes the event.
            if (action == MotionEvent.ACTION_DOWN) {
               PopupWindow window = popup.popupWindow;
               if (window != null && window.isShowing() && x >= 0 && x < popup.popupWindow.getWidth() && y >= 0 && y < popup.popupWindow.getHeight()) {
                  popup.anchorView.postDelayed(popup.dismissTask, 250L);
                  break;
               }
            }

            if (action == MotionEvent.ACTION_UP) {
               popup.anchorView.removeCallbacks(popup.dismissTask);
            }
            break;
         default:
            GestureDetector detector = (GestureDetector)this.owner;
            // Unchecked views return false without passing the event to the detector; the touched
            // view must implement Checkable.
            if (!((Checkable)view).isChecked()) {
               return false;
            }

            handled = detector.onTouchEvent(event);
            break;
      }

      return handled;
   }
}
