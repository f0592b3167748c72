/*
 * Declares the steps of one HTTP exchange: writing request headers, creating a body sink, flushing
 * and finishing the request, reading response headers and body length, opening the response body,
 * plus trailer lookup and cancel.
 */
package app.notch;

import java.io.IOException;

import okhttp3.Request;

public interface RequestCodec {
    void cancel();

    RequestBodySink createRequestBody(Request request, long bodyLength);

    void finishRequest() throws IOException;

    void flushRequest() throws IOException;

    Source openResponseBody(HttpResponse response);

    ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

    long reportedBodyLength(HttpResponse response);

    ConnectionPool trailerHeaders();

    void writeRequestHeaders(Request request) throws IOException;
}
