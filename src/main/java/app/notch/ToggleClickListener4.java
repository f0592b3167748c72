/*
 * One listener class serves two controls through the shared WeatherSwitches: which 0 switches the
 * small animation on, and any other value switches it off.
 */
package app.notch;

import android.view.View;

/**
 * Click listener that turns the small animation on or off.
 */
public final class ToggleClickListener4 implements View.OnClickListener {
    public final int which;
    public final WeatherSwitches switches;

    public ToggleClickListener4(WeatherSwitches switches, int which) {
        this.which = which;
        this.switches = switches;
    }

    @Override
    public void onClick(View view) {
        switch (which) {
        case 0:
            switches.setSmallAnimationOn(true);
            break;
        default:
            switches.setSmallAnimationOn(false);
            break;
        }
    }
}
