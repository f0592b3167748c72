package app.notch;

import android.content.SharedPreferences;

/**
 * Reads one island colour for the screen-recording card, by kind: 0 the notch colour (the card
 * background, black when unset), any other kind the notch text colour (white when unset).
 */
public final class RecordingAction implements CameraHandle {
    public final ScreenRecordController controller;
    public final int kind;

    public RecordingAction(ScreenRecordController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public Object acquire() {
        SharedPreferences preferences = (SharedPreferences) controller.host.prefs.primary;
        return kind == 0
                ? preferences.getString("NotchColor", "#000000")
                : preferences.getString("NotchTextColor", "#FFFFFF");
    }
}
