package app.notch;

import android.view.MotionEvent;

/**
 * Takes the notification taps (touch code 2) of the island touch controller.
 */
public interface InputAuthority {

    /**
     * Starts handling the tap; the callback gets the outcome. The returned handle cancels the work.
     */
    Cancelable dispatchEvent(MotionEvent event, CallCallback callback);
}
