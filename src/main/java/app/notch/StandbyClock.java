package app.notch;

import android.view.View;

/** One standby clock face; contentView is its content once built. */
public final class StandbyClock {
    public final StandbyStyles style;
    public View contentView;

    public StandbyClock(StandbyStyles style) {
        this.style = style;
    }
}
