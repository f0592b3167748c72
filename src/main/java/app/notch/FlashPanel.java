package app.notch;

import android.view.View;

/** The expanded flashlight panel; contentView is its content once built. */
public final class FlashPanel {
    public View contentView;
}
