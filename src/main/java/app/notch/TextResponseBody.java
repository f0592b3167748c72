/*
 * A response body over a given BufferedSource that reports the length it was built with and parses
 * its content-type string only when asked.
 */
package app.notch;

import java.util.regex.Pattern;

public final class TextResponseBody extends ResponseBody {
    public final String contentType;
    public final long contentLength;
    public final BufferedSource source;

    public TextResponseBody(String contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        return contentLength;
    }

    @Override
    public final MediaType parseMediaType() {
        // A null content type, or one that parseMediaType rejects with IllegalArgumentException,
        // gives null instead of an exception, so callers must handle a missing media type.
        MediaType mt;
        String str = contentType;
        if (str != null) {
            Pattern pattern = MediaType.TYPE_SUBTYPE;
            try {
                mt = CallLabels.parseMediaType(str);
            } catch (IllegalArgumentException ex) {
                mt = null;
            }
        } else {
            mt = null;
        }
        return mt;
    }

    @Override
    public final ByteSource source() {
        return source;
    }
}
