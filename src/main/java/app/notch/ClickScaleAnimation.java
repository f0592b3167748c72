package app.notch;

import android.view.View;

/** The press animation of an elastic view: scale to scaleX/scaleY and back over duration ms. */
public final class ClickScaleAnimation {
    public final View view;
    public long duration = 400L;
    public float scaleX = 0.9f;
    public float scaleY = 0.9f;
    public FinishCallback finishListener;
    public boolean running;

    public ClickScaleAnimation(View view) {
        this.view = view;
    }
}
