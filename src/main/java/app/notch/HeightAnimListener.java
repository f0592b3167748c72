/*
 * Animator listener that writes each frame's value into a view's layout height. The cast requires
 * an Integer-valued animator. Mode 0 hands the changed params back through setLayoutParams. Other
 * modes change the params in place and call requestLayout, which is what makes the new height take
 * effect.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class HeightAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;

    public HeightAnimListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0:
            View music = this.view;
            ViewGroup.LayoutParams musicParams
                    = music.getLayoutParams();
            musicParams.height = (int) animation.getAnimatedValue();
            music.setLayoutParams(musicParams);
            return;
            case 1:
            View timer = this.view;
            timer.getLayoutParams().height
                    = (int) animation.getAnimatedValue();
            timer.requestLayout();
            return;
            default:
            View countdown = this.view;
            countdown.getLayoutParams().height
                    = (int) animation.getAnimatedValue();
            countdown.requestLayout();
            return;
        }
    }
}
