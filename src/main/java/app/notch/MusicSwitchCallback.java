package app.notch;

import android.util.Log;

/**
 * Told whether the island's windows took a music switch change (switch 1 off, or switch 5); a
 * failure is logged with the switch id.
 */
public final class MusicSwitchCallback {
    public final int action;

    public MusicSwitchCallback(int action) {
        this.action = action;
    }

    public void onResult(Boolean succeeded, Exception error) {
        if (succeeded == null || !succeeded) {
            Log.e("CookMusicRoute", "Music switch " + action + " was not applied natively", error);
        }
    }
}
