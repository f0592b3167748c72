package app.notch;

import android.view.View;

/** The alarm, stopwatch and timer features of a session, one content slot each. */
public final class ClockFeatures {
    public final Slot alarm = new Slot();
    public final Slot stopwatch = new Slot();
    public final Slot timer = new Slot();

    public final Slot slotFor(LayoutType type) {
        if (type == LayoutType.ALARM) {
            return alarm;
        }
        return type == LayoutType.STOPWATCH ? stopwatch : timer;
    }

    public static final class Slot {
        public View contentView;
    }
}
