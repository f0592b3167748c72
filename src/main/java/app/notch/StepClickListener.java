/*
 * Index 0 moves the TextSizeSlider by step(-1); every other index, not only 1, uses step(1).
 */
package app.notch;

import android.view.View;

/** 点击时让滑块后退或前进一步。 */
public final class StepClickListener implements View.OnClickListener {
    public final TextSizeSlider target;
    public final int index;

    public StepClickListener(TextSizeSlider slider, int step) {
        index = step;
        target = slider;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                target.step(-1);
                break;
            default:
                target.step(1);
                break;
        }
    }
}
