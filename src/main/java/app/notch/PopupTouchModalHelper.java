/*
 * Static wrapper that sets a PopupWindow's touch-modal flag.
 */
package app.notch;

import android.widget.PopupWindow;

public abstract class PopupTouchModalHelper {

    public static void setTouchModal(PopupWindow window, boolean touchModal) {
        window.setTouchModal(touchModal);
    }
}
