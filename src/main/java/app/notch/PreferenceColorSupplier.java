/*
 * Returns a color string from the primary preferences: kind 0 gives the notch text color,
 * defaulting to "#FFFFFF", and any other kind gives the notch color, defaulting to "#000000".
 */
package app.notch;

import android.content.SharedPreferences;

public final class PreferenceColorSupplier implements CameraHandle {
    public final RecordingOwner source;
    public final int kind;

    public PreferenceColorSupplier(RecordingOwner voiceRecordPanel, int i) {
        this.kind = i;
        this.source = voiceRecordPanel;
    }

    @Override
    public final Object acquire() {
        switch (this.kind) {
            case 0:
                return ((SharedPreferences) this.source.host.prefs.primary).getString("NotchTextColor", "#FFFFFF");
            default:
                return ((SharedPreferences) this.source.host.prefs.primary).getString("NotchColor", "#000000");
        }
    }
}
