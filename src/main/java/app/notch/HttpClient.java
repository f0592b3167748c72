package app.notch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

/** Plain HttpURLConnection transport for the app's JSON and image requests. */
public abstract class HttpClient {

    /**
     * Sends one request and returns its response with the body still open; the caller closes it.
     * A null params sends no body; an empty or null token sends no Authorization header.
     */
    public static HttpResponse post(String url, String method, JSONObject params, String accessToken, String accept,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", accept);
            if (accessToken != null && !accessToken.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (params != null) {
                // The serialized bytes are zeroed after sending, so the JSON does not stay in memory.
                byte[] bytes = params.toString().getBytes(StandardCharsets.UTF_8);
                try {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                } finally {
                    Arrays.fill(bytes, (byte) 0);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            HttpBody body = in == null ? null : new HttpBody(connection, in);
            HttpResponse response = new HttpResponse(code, connection.getHeaderFields(), body, connection);
            return response;
        } catch (IOException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }
}
