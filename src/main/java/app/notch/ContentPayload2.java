/*
 * Wraps a ContentPayload and passes its string form straight through to it.
 */
package app.notch;

public final class ContentPayload2 {
    public final ContentPayload payload;

    public ContentPayload2(ContentPayload contentPayload) {
        payload = contentPayload;
    }

    @Override
    public final String toString() {
        return payload.toString();
    }
}
