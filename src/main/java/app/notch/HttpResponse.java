package app.notch;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/** Status, headers and open body of one HTTP exchange; close() releases the connection. */
public final class HttpResponse implements Closeable {
    public final int code;
    public final Map<String, List<String>> headers;
    public final HttpBody body;
    public final HttpURLConnection connection;

    public HttpResponse(int code, Map<String, List<String>> headers, HttpBody body, HttpURLConnection connection) {
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.connection = connection;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** First value of the named header (names compare without case), or null. */
    public static String header(String name, HttpResponse response) {
        if (response.headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : response.headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (body != null) {
            body.close();
        } else {
            connection.disconnect();
        }
    }
}
