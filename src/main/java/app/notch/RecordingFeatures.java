package app.notch;

import android.view.View;

/** The screen and voice recording features of a session, one content slot each. */
public final class RecordingFeatures {
    public final Slot screen = new Slot();
    public final Slot voice = new Slot();

    public final Slot slotFor(LayoutType type) {
        return type == LayoutType.VOICE_RECORDING ? voice : screen;
    }

    public static final class Slot {
        public View contentView;
    }
}
