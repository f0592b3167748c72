package app.notch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * One face of the clock pager. The face ticks only while it is active and attached to a window;
 * apply() brings the ticking in line after active changes.
 */
public abstract class ClockFaceView extends View {
    public boolean active;

    public ClockFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setColors(int primaryColor, int secondaryColor);

    public abstract void setRunning(boolean running);

    public abstract void startTicking();

    public abstract void stopTicking();

    public final void apply() {
        if (active && isAttachedToWindow()) {
            startTicking();
        } else {
            stopTicking();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        apply();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }
}
