/*
 * Animates a notch panel resize. On each animator tick it maps raw progress through a damped
 * spring curve, lays the frame out between start and end bounds given as [x, y, width, height],
 * then fades the children and finally the frame itself.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class NotchLayoutAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final int[] endBounds;
    public final float targetAlpha;
    public final FrameLayout notchFrame;
    public final ChargingPanel2 notchState;
    public final int[] startBounds;
    public final DampedSpringInterpolator interpolator;
    public final ValueAnimator animator;

    public NotchLayoutAnimator(ChargingPanel2 c, ValueAnimator anim,
                                FrameLayout frame, int[] start, int[] end,
                                DampedSpringInterpolator interp, float alpha) {
        notchState = c;
        animator = anim;
        notchFrame = frame;
        startBounds = start;
        endBounds = end;
        interpolator = interp;
        targetAlpha = alpha;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        ChargingPanel2 c = notchState;
        // Ticks from an animator or frame the panel no longer holds are ignored.
        if (c.animator != animator) return;
        FrameLayout frame = notchFrame;
        if (c.panelRoot != frame) return;

        float f = (float) anim.getAnimatedValue();
        float s = interpolator.getInterpolation(f);

        float wFactor = 0.85f;
        // When the width shrinks it is held at no less than 85% of the end width; for example,
        // 200→100 never goes below 85, even if s passes 1.
        float curW = startBounds[2] + (endBounds[2] - startBounds[2]) * s;
        if (startBounds[2] > endBounds[2])
            curW = Math.max(curW, endBounds[2] * wFactor);

        float shrinkFactor = 0.85f;
        float curH = startBounds[3] + (endBounds[3] - startBounds[3]) * s;
        if (startBounds[3] > endBounds[3])
            curH = Math.max(curH, endBounds[3] * shrinkFactor);

        int[] result = new int[4];
        // The centre moves with s capped at 1, so position never overshoots its target while size
        // may.
        float curCenterX = startBounds[0] + startBounds[2] / 2.0f
                + (endBounds[0] + endBounds[2] / 2.0f - startBounds[0] - startBounds[2] / 2.0f)
                * Math.min(s, 1.0f);
        float curCenterY = startBounds[1] + (endBounds[1] - startBounds[1]) * Math.min(s, 1.0f);
        // Rounded sizes are kept at least 1 pixel.
        int iW = Math.max(1, Math.round(curW));
        int iH = Math.max(1, Math.round(curH));
        result[0] = Math.round(curCenterX - iW / 2.0f);
        result[1] = Math.round(curCenterY);
        result[2] = iW;
        result[3] = iH;
        frame.layout(result[0], result[1],
                result[0] + result[2], result[1] + result[3]);

        // Children fade over the first 30% of raw progress; at f = 0.15 they sit at half of
        // targetAlpha.
        float arcProgress = f / 0.3f;
        if (arcProgress < 0.0f) arcProgress = 0.0f;
        else if (arcProgress > 1.0f) arcProgress = 1.0f;

        float currentAlpha = targetAlpha * (1.0f - arcProgress);
        for (int i = 0; i < frame.getChildCount(); i++)
            frame.getChildAt(i).setAlpha(currentAlpha);

        // The frame fades between f = 0.5 and f = 0.8; at f = 0.65 its alpha is 0.5, and from 0.8
        // on it is 0.
        float fadeProgress = (f - 0.5f) / 0.3f;
        if (fadeProgress < 0.0f) fadeProgress = 0.0f;
        else if (fadeProgress > 1.0f) fadeProgress = 1.0f;
        frame.setAlpha(1.0f - fadeProgress);
    }
}
