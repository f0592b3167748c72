package app.notch;

import java.io.IOException;

/**
 * Sends one request and reads its response. Methods that touch the stream declare IOException.
 */
public interface RequestCodec {
    void cancel();

    RequestBodySink createRequestBody(DrawableDelegate request, long bodyLength);

    void finishRequest() throws IOException;

    void flushRequest() throws IOException;

    Source openResponseBody(HttpResponse response);

    ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

    long reportedBodyLength(HttpResponse response);

    ConnectionPool trailerHeaders();

    void writeRequestHeaders(DrawableDelegate request) throws IOException;
}
