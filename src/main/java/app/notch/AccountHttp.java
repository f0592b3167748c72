/*
 * Process-wide gateway for account HTTP calls. send builds an OkHttp request with an Accept
 * header, an optional bearer token and an optional JSON body, and execute runs it on the shared
 * HttpOwner client with per-call timeouts. Each call is added to activeCalls under lock before it
 * runs. release removes it if the call fails or returns no body; otherwise the wrapped body holds
 * it. post turns a JSONObject into UTF-8 bytes for send, and a set closed flag makes execute
 * refuse new calls.
 */
package app.notch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

public abstract class AccountHttp {
    public static final HttpOwner httpClient;
    /**
     * Monitor for activeCalls and for the closed check in execute.
     */
    public static final Object lock = new Object();
    public static final HashSet activeCalls = new HashSet();
    public static boolean closed;

    public static Response execute(Request request, int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        Call call;
        synchronized (lock) {
            // The closed check and the registration happen in one lock block, so a rejected
            // request never reaches activeCalls.
            if (closed) throw new IllegalStateException("Account HTTP owner closed");
            call = httpClient.newCallWithTimeouts(request, connectTimeoutMillis, readTimeoutMillis);
            activeCalls.add(call);
        }
        try {
            Response response = call.execute();
            ResponseBody body = response.body();
            if (body == null) {
                release(call);
                return response;
            }
            // The call stays registered until the wrapped body is done with it.
            ChainedSource source = new ChainedSource(body, call);
            Response.Builder builder = response.newBuilder();
            builder.body(source);
            return builder.build();
        } catch (Exception e) {
            release(call);
            call.cancel();
            throw e;
        } catch (Error error) {
            release(call);
            call.cancel();
            throw error;
        }
    }

    public static void release(Call call) {
        synchronized (lock) {
            activeCalls.remove(call);
        }
    }

    public static Response post(String url, String method, JSONObject params, String accessToken, String accept, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        // A null params sends no body; the serialised bytes are zero-filled in finally, whether
        // send returns or throws.
        byte[] bytes = params == null ? null : params.toString().getBytes(StandardCharsets.UTF_8);
        try {
            return send(url, method, bytes, accessToken, accept, connectTimeoutMs, readTimeoutMs);
        } finally {
            if (bytes != null) Arrays.fill(bytes, (byte) 0);
        }
    }

    public static Response send(String url, String method, byte[] json, String accessToken, String accept, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Accept", accept);
        // A null or empty token adds no Authorization header.
        if (accessToken != null && !accessToken.isEmpty()) builder.header("Authorization", "Bearer " + accessToken);
        RequestBody body;
        if (json == null) {
            body = null;
        } else {
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        }
        // OkHttp requires a body for methods such as POST and forbids one for GET, so method and
        // params must agree or builder.method throws.
        builder.method(method, body);
        return execute(builder.build(), connectTimeoutMs, readTimeoutMs);
    }

    static {
        // The client is built when the class is first initialised, so every call shares one
        // instance.
        httpClient = new HttpOwner();
    }
}
