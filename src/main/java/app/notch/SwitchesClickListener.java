package app.notch;

import android.view.View;

/**
 * The small weather animation choice: index 0 selects the animated (Lottie) icon, index 1 the
 * still one.
 */
public final class SwitchesClickListener implements View.OnClickListener {
    public final WeatherSwitches switches;
    public final int index;

    public SwitchesClickListener(WeatherSwitches switches, int index) {
        this.switches = switches;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switches.setSmallAnimationOn(index == 0);
    }
}
