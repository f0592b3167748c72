/*
 * A popup content frame that gives its owner the first look at key events and dismisses the popup
 * when a touch starts outside its bounds.
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

public final class DismissibleFrameLayout extends ContentFrameLayout {
    public final PopupController owner;

    public DismissibleFrameLayout(PopupController owner, ContextThemeWrapper context) {
        super(context, null);
        this.owner = owner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The owner handles keys first; normal dispatch runs only when it returns false.
        return owner.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            // A 5-pixel margin counts as inside. With width 200, a press at x 205 stays, while x
            // 206 dismisses popup item 0 and consumes the gesture. Truncation means x -5.9 also
            // counts as inside.
            if (eventX < -5 || eventY < -5 || eventX > getWidth() + 5 || eventY > getHeight() + 5) {
                PopupItem entry = owner.getPopupItem(0);
                owner.dismissPopup(entry, true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The drawable is resolved through AppSupport.getDrawable instead of the default
        // resource lookup.
        setBackgroundDrawable(AppSupport.getDrawable(getContext(), resId));
    }
}
