package app.notch;

import android.net.Uri;
import android.os.Bundle;

/**
 * Lets a playback source hand over its payload, extras, URIs and key codes.
 */
public interface PlaybackCallbacks {
    ContentPayload2 getPayload();
    void onExtras(Bundle args);
    void onUri(Uri uri);
    void onKeyCode(int keyEvent);
}
