package app.notch;

import android.view.View;

/**
 * Receives content inserted into a view (paste, drag and drop, keyboard) and returns the part it
 * did not consume, or null when it consumed all of it.
 */
public interface OnReceiveContentListener2 {
    ContentPayload2 onReceive(View view, ContentPayload2 payload);
}
