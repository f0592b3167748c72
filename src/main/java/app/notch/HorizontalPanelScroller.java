/*
 * Horizontal scroll view that marks its ChargingPanel2 host visible as soon as a drag move
 * arrives, then leaves the event to normal scrolling.
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class HorizontalPanelScroller extends HorizontalScrollView {

    public final ChargingPanel2 host;

    public HorizontalPanelScroller(ChargingPanel2 host, ContextThemeWrapper context) {
        super(context);
        this.host = host;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only move events set the flag, so a plain tap of down then up leaves it unchanged.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) host.visible = true;
        return super.onTouchEvent(event);
    }
}
