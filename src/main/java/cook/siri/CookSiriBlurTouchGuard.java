/*
 * While disabled, this layout intercepts and consumes every touch event, so its children receive
 * none; while enabled, it behaves as an ordinary LinearLayout.
 */
package cook.siri;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class CookSiriBlurTouchGuard extends LinearLayout {
    public CookSiriBlurTouchGuard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return !isEnabled() || super.onTouchEvent(event);
    }
}
