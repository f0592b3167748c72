package app.notch;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens a small view's touch area by 8 dp on each side, through a TouchDelegate on its parent,
 * once the view is laid out.
 */
public final class TouchTargetExpander implements Runnable {
    public final View view;

    public TouchTargetExpander(View view) {
        this.view = view;
        view.post(this);
    }

    @Override
    public void run() {
        if (!(this.view.getParent() instanceof View)) {
            return;
        }
        View parent = (View) this.view.getParent();
        Rect bounds = new Rect();
        this.view.getHitRect(bounds);
        int extra = Math.round(8 * this.view.getResources().getDisplayMetrics().density);
        bounds.inset(-extra, -extra);
        parent.setTouchDelegate(new TouchDelegate(bounds, this.view));
    }
}
