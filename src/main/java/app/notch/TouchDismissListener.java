/*
 * Touch listener that, on each touch, asks the presenter to focus its reply input through the
 * accessibility service. It returns false, so the touch still reaches the view's normal handling.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.MotionEvent;
import android.view.View;

public final class TouchDismissListener implements View.OnTouchListener {
    public final SingleNotifPresenter presenter;
    public final AccessibilityService service;

    public TouchDismissListener(SingleNotifPresenter presenter, AccessibilityService service) {
        this.presenter = presenter;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        presenter.focusReplyInput(service);
        return false;
    }
}
