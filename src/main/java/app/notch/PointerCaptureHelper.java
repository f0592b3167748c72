/*
 * Forwards a pointer-capture change straight to the given window callback.
 */
package app.notch;

import android.view.Window;

public abstract class PointerCaptureHelper {
    public static void setPointerCapture(Window.Callback target, boolean hasCapture) {
        target.onPointerCaptureChanged(hasCapture);
    }
}
