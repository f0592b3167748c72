/*
 * Holds, in the same untyped fields, either the state of one request/response exchange or a
 * snapshot of a music-island binding, depending on the constructor. The first constructor stores
 * the call, finder and codec, and takes owner from the codec's connection. finish,
 * openResponseBody, readResponseHeaders and trackFailure then cast the fields back to those types.
 * The second constructor stores a controller, a notification, its key and the service's connected
 * state, which isReusable later compares against current values. Calling a method meant for one
 * mode on an instance built with the other hits casts to the wrong types.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.io.IOException;

public final class Exchange {

    public final Object call;

    public final Object finder;
    public final Object codec;
    public final Object owner;
    /**
     * In exchange mode this is set once any failure is tracked; in snapshot mode it records
     * whether the service state was connected at construction.
     */
    public boolean failed;

    public Exchange(AsyncCall call, ExchangeFinder finder, RequestCodec codec) {
        Preconditions.checkParameterNonNull(call, "call");
        Preconditions.checkParameterNonNull(finder, "finder");
        this.call = call;
        this.finder = finder;
        this.codec = codec;
        this.owner = codec.trailerHeaders();
    }

    public Exchange(MusicIslandController controller, StatusBarNotification notification, FloatingNotifService service) {
        this.owner = controller;
        this.call = notification;
        this.codec = service;
        // The key is kept alongside the notification; a null notification leaves it null.
        this.finder = notification == null ? null : notification.getKey();
        this.failed = FloatingNotifService.state.connected;
    }

    /**
     * Failures are recorded before the call is told; messageDone receives the two completion flags
     * and the exception, and its return value is handed back to the caller.
     */
    public final IOException finish(boolean responseDone, boolean requestDone, IOException e) {
        if (e != null) {
            trackFailure(e);
        }

        AsyncCall call = (AsyncCall) this.call;
        if (requestDone) {
            if (e != null) {
                Preconditions.checkParameterNonNull(call, "call");
            } else {
                Preconditions.checkParameterNonNull(call, "call");
            }
        }

        if (responseDone) {
            if (e != null) {
                Preconditions.checkParameterNonNull(call, "call");
            } else {
                Preconditions.checkParameterNonNull(call, "call");
            }
        }

        return call.messageDone(this, requestDone, responseDone, e);
    }

    /**
     * True only while the controller is open, still treats this snapshot as its active source, the
     * host's service is active, the same service instance is current and the connected state
     * matches the recorded one. With no notification that is enough; otherwise the recorded state
     * must have been connected, a service must have been present and the notification must still
     * be active.
     */
    public final boolean isReusable() {
        MusicIslandController controller = (MusicIslandController) this.owner;
        return !controller.closed && controller.actualSource == this && controller.host.isActiveService(controller.host.service)
                && FloatingNotifService.instance == (FloatingNotifService) this.codec
                && FloatingNotifService.state.connected == this.failed && (((StatusBarNotification) this.call) == null || (this.failed && (FloatingNotifService) this.codec != null
                && MusicIslandController.isActiveNotification((StatusBarNotification) this.call)));
    }

    /**
     * Reads the Content-Type header and reported length, wraps the codec's body source so reads
     * are tied back to this exchange, and buffers it; any IOException is tracked on the connection
     * before being rethrown.
     */
    public final TextResponseBody openResponseBody(HttpResponse r) throws IOException {
        RequestCodec codec = (RequestCodec) this.codec;

        long contentLength;
        String contentType;
        Source source;
        ResponseBodySource bodySource;
        try {
            // lets the handler below catch an IOException the calls in this block do not declare
            if (false) {
                throw (IOException) null;
            }
            contentType = HttpResponse.header("Content-Type", r);
            contentLength = codec.reportedBodyLength(r);
            source = codec.openResponseBody(r);
            bodySource = new ResponseBodySource(this, source, contentLength);
            return new TextResponseBody(contentType, contentLength, new BufferedSource(bodySource));
        } catch (IOException ioException) {
            Preconditions.checkParameterNonNull((AsyncCall) this.call, "call");
            trackFailure(ioException);
            throw ioException;
        }
    }

    public final Response readResponseHeaders(boolean expectContinue) throws IOException {
        RequestCodec codec = (RequestCodec) this.codec;

        Response builder;
        try {
            builder = codec.readResponseHeaders(expectContinue);
        } catch (IOException ioException) {
            Preconditions.checkParameterNonNull((AsyncCall) this.call, "call");
            trackFailure(ioException);
            throw ioException;
        }

        // A null result is returned as is; otherwise the response is linked back to this exchange.
        if (builder != null) {
            builder.exchange = this;
        }

        return builder;
    }

    /**
     * Marks this exchange failed and tells the finder, then, under the connection's lock, decides
     * whether the connection may take more exchanges.
     */
    public final void trackFailure(IOException e) {
        this.failed = true;
        ((ExchangeFinder) this.finder).trackFailure(e);
        ConnectionPool connection = ((RequestCodec) this.codec).trailerHeaders();
        AsyncCall call = (AsyncCall) this.call;
        synchronized (connection) {
            Preconditions.checkParameterNonNull(call, "call");
            if (e instanceof StreamResetException) {
                // Error code 8 counts a refused stream; the first one is tolerated, and from the
                // second on the connection stops taking new exchanges and counts a route failure.
                // For example, refusedStreamCount 0 becomes 1 with no change; a second refusal
                // makes it 2, so noNewExchanges is set.
                if (((StreamResetException) e).errorCode == 8) {
                    int resets = connection.refusedStreamCount + 1;
                    connection.refusedStreamCount = resets;
                    if (resets > 1) {
                        connection.noNewExchanges = true;
                        ++connection.routeFailureCount;
                    }
                } else if (((StreamResetException) e).errorCode != 9 || !call.canceled) {
                    connection.noNewExchanges = true;
                    ++connection.routeFailureCount;
                }
            } else {
                // A non-reset error closes the connection when it is not HTTP/2 or the error is a
                // ReadException; the route is reported as failed only for a connection that never
                // succeeded.
                if (connection.http2Connection == null || e instanceof ReadException) {
                    connection.noNewExchanges = true;
                    if (connection.successCount == 0) {
                        ConnectionPool.connectFailed(call.client, connection.route, e);
                        ++connection.routeFailureCount;
                    }
                }
            }


        }
    }
}
