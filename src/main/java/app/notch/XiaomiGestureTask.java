/*
 * Opens the notification shade through a CallOverlayController's host accessibility service, then
 * calls the callback's fail(null). On devices whose manufacturer is Xiaomi, ignoring case, it
 * dispatches a swipe gesture; elsewhere it requests the global notifications action. If the system
 * refuses either one, an IllegalStateException is thrown and the callback is not reached.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.os.Build;
import android.util.DisplayMetrics;

public final class XiaomiGestureTask implements Runnable
{
    public final CallOverlayController controller;
    public final float toggle;
    public final int startY;
    public final VoipContinuation callback;
    
    public XiaomiGestureTask(final CallOverlayController controller, final float toggle, final int startY, final VoipContinuation callback) {
        this.controller = controller;
        this.toggle = toggle;
        this.startY = startY;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        final CallOverlayController controller = this.controller;
        final boolean equalsIgnoreCase = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        final NativeScene host = controller.host;
        if (!equalsIgnoreCase) {
            if (!host.service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)) {
                throw new IllegalStateException("Actual notification gesture was not accepted");
            }
        }
        else {
            // swipe down from the island position to open the notification shade
            final DisplayMetrics displayMetrics = host.service.getResources().getDisplayMetrics();
            final Path path = new Path();
            // The swipe starts at startY + 15 when the stored y coordinate is 0 or less, e.g.
            // startY 40 gives 55, and at the top edge 0 otherwise; toggle gives the x position.
            final float f = host.prefs.getYCoordinate() <= 0 ? this.startY + 15.0f : 0.0f;
            path.moveTo(this.toggle, f);
            // The swipe ends three quarters across and three quarters down. On a 1080x2400 screen
            // that is 540 + 270 = 810 and 1800; each width term uses integer division before the
            // sum.
            path.lineTo(displayMetrics.widthPixels / 2 + displayMetrics.widthPixels / 4, displayMetrics.heightPixels * 0.75f);
            // The stroke starts 100 ms after dispatch and lasts 200 ms.
            final GestureDescription gestureDescription = new GestureDescription.Builder().addStroke(new GestureDescription.StrokeDescription(path, 100L, 200L)).build();
            // With a null callback and handler, only the dispatch result is checked, not whether
            // the gesture completed.
            if (!host.service.dispatchGesture(gestureDescription, null, null)) {
                throw new IllegalStateException("Actual Xiaomi gesture was not accepted");
            }
        }
        this.callback.fail(null);
    }
}
