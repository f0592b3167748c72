package app.notch;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a content payload: link URI, extras and flags are set, then build wraps the result.
 */
public interface PlaybackCallbacks {
    ContentPayload2 build();
    void setExtras(Bundle extras);
    void setLinkUri(Uri uri);
    void setFlags(int flags);
}
