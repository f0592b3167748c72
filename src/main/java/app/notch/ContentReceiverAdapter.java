/*
 * Adapts the platform content listener to the app's own listener by wrapping each incoming
 * ContentInfo and unwrapping the result.
 */
package app.notch;

import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;

import java.util.Objects;

public final class ContentReceiverAdapter implements OnReceiveContentListener {
    public final OnReceiveContentListener2 delegate;

    public ContentReceiverAdapter(OnReceiveContentListener2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ContentInfo onReceiveContent(View view, ContentInfo payload) {
        ContentPayload2 contentPayload2 = new ContentPayload2(new ResidentInputHandler(payload));
        // The delegate must be a ContentReceiverImpl, or this cast throws.
        ContentPayload2 contentPayload = ((ContentReceiverImpl) delegate).onReceive(view, contentPayload2);
        // Null means everything was consumed; the same wrapper means nothing changed, so the
        // untouched platform payload is returned.
        if (contentPayload == null) {
            return null;
        } else if (contentPayload == contentPayload2) {
            return payload;
        } else {
            return Objects.requireNonNull(contentPayload.payload.toContentInfo());
        }
    }
}
