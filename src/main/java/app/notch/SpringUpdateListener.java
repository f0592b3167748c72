package app.notch;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

/**
 * Copies one spring of a LiquidSliderView into the value it drives and redraws the slider: kind 0
 * the shown value, 1 the press, 2 the stretch, 3 the thumb width and 4 the thumb height.
 */
public final class SpringUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final LiquidSliderView slider;
    public final int kind;

    public SpringUpdateListener(LiquidSliderView slider, int kind) {
        this.slider = slider;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        switch (kind) {
            case 0:
                slider.displayValue = value;
                break;
            case 1:
                slider.pressProgress = value;
                break;
            case 2:
                slider.stretchAmount = value;
                break;
            case 3:
                slider.thumbWidth = value;
                break;
            default:
                slider.thumbHeight = value;
                break;
        }
        slider.invalidate();
    }
}
