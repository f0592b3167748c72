/*
 * Reacts to layout changes on behalf of a small weather controller, with the mode chosen at
 * construction. Mode 0 schedules a regrow, mode 1 aligns the temperature text to the end and
 * vertical center, and any other mode asks the controller to restore itself if needed.
 */
package app.notch;

import android.view.Gravity;
import android.view.View;

public final class LayoutChangeHandler
    implements android.view.View.OnLayoutChangeListener {
    public final int mode;
    public final SmallWeatherController owner;

    public LayoutChangeHandler(SmallWeatherController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(
        View v,
        int left,
        int top,
        int right,
        int bottom,
        int oldLeft,
        int oldTop,
        int oldRight,
        int oldBottom) {
        switch (mode) {
            case 0:
                owner.scheduleRegrow();
                break;
            case 1:
                SmallWeatherController weather = owner;
                // Alignment changes only while the controller is active and its container has been
                // laid out with non-zero width and height.
                if (weather.isActive()
                    && weather.container.getWidth() > 0
                    && weather.container.getHeight() > 0) {
                    weather.temperatureView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                }
                break;
            default:
                owner.restoreIfNeeded();
        }
    }
}
