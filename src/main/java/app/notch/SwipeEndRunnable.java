package app.notch;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/** Ends a swiped-out expanded page: hides its view, puts it back in place and rewinds its page layout. */
public final class SwipeEndRunnable implements Runnable {
    public final FeatureAction action;
    public final View view;
    public final MotionLayout layout;
    public final LayoutType feature;
    public final int kind;

    public SwipeEndRunnable(FeatureAction action, View view, MotionLayout layout, LayoutType feature, int kind) {
        this.action = action;
        this.view = view;
        this.layout = layout;
        this.feature = feature;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        if (layout != null) {
            layout.setProgress(0.0f);
        }
    }
}
