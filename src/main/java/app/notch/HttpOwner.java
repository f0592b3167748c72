/*
 * Owns one OkHttp client with 8-second call and connect timeouts and hands out calls from it until
 * closed. Both call factories and close are synchronized on the instance, so no call is created
 * after close sets the flag; later requests throw IllegalStateException instead.
 */
package app.notch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpOwner implements AutoCloseable {

    public boolean closed;

    public final OkHttpClient client;

    public final ExecutorService executor;

    public HttpOwner() {
        OkHttpClient.Builder spec = new OkHttpClient.Builder();
        spec.callTimeout(8L, TimeUnit.SECONDS);
        spec.connectTimeout(8L, TimeUnit.SECONDS);
        OkHttpClient client = spec.build();
        this.client = client;
        // The dispatcher's executor is kept so that close can queue its cleanup on the pool the
        // client uses for async calls.
        this.executor = client.dispatcher().executorService();
    }

    public final synchronized Call newCall(Request request) {
        if (this.closed) {
            throw new IllegalStateException("HTTP owner closed");
        }
        return this.client.newCall(request);
    }

    // Builds the call on a copy of the shared client with its own timeouts.
    public final synchronized Call newCallWithTimeouts(Request request, int callTimeoutMs, int connectTimeoutMs) {
        if (!this.closed) {
            OkHttpClient.Builder spec = this.client.newBuilder();
            spec.callTimeout(callTimeoutMs, TimeUnit.MILLISECONDS);
            spec.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            // Unlike the base client, derived clients do not follow redirects that switch between
            // HTTP and HTTPS.
            spec.followSslRedirects(false);
            OkHttpClient specClient = spec.build();
            return specClient.newCall(request);
        }
        throw new IllegalStateException("HTTP owner closed");
    }

    @Override // java.lang.AutoCloseable
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        // The flag is set before the task is queued, so a second close returns early and the task
        // is queued at most once.
        this.closed = true;
        this.executor.execute(new DispatchRunnable2(this, 7));
    }
}
