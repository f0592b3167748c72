/*
 * Turns a click into a call to PageManager.popPageOrFinish with an activity and frame that are
 * fixed at construction.
 */
package app.notch;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shared click listener that hands the activity and its FrameLayout to
 * {@link PageManager#popPageOrFinish}.
 */
public final class FrameClickListener implements View.OnClickListener {
    public final Activity activity;
    public final FrameLayout frame;

    /**
     * Selects a branch in onClick. Every branch, including the default, makes the same call with
     * the same arguments, so this value does not change what a click does.
     */
    public final int variant;

    public FrameClickListener(Activity activity, FrameLayout frame, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.frame = frame;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                PageManager.popPageOrFinish(activity, frame);
                return;
            case 1:
                PageManager.popPageOrFinish(activity, frame);
                return;
            case 2:
                PageManager.popPageOrFinish(activity, frame);
                return;
            default:
                PageManager.popPageOrFinish(activity, frame);
                return;
        }
    }
}
