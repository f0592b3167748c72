package app.notch;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/**
 * Main-thread step, chosen by kind: 0 records a touch on the small scroller, 1 turns liquid glass
 * on after the confirm dialog, 2 hands a loaded typeface to its callback, 3 finishes the date flip.
 */
public final class MainThreadResultRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object value;

    public MainThreadResultRunnable(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // While a finger is down the scroller counts as explored by touch, so automatic
                // page moves hold off until it is lifted.
                NotchState2 state = NotchPageManager.getOrCreateState((DynamicNotchScroller) owner);
                if (state != null) {
                    int action = ((MotionEvent) value).getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        state.touchExplored = true;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        state.touchExplored = false;
                    }
                }
                return;
            }
            case 1: {
                GlassStyleClickListener listener = (GlassStyleClickListener) owner;
                View currentView = (View) value;
                listener.panel.dismissDialog();
                CookUtils.setLiquidGlassEnabled(currentView.getContext(), true);
                CookUtils.updateExpandedStyleViews(currentView);
                return;
            }
            case 2:
                ((CookUiHelper) owner).onFontRetrieved((Typeface) value);
                return;
            default: {
                // The day number was folded to 90 degrees; it comes back with the new text.
                TextView dateView = (TextView) owner;
                dateView.setText((CharSequence) value);
                dateView.setRotationX(-90.0F);
                dateView.animate()
                        .rotationX(0.0F)
                        .setDuration(400L)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                return;
            }
        }
    }
}
