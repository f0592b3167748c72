package app.notch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Owns one HTTP client and its dispatcher's executor. Once closed, both call factories throw
 * IllegalStateException.
 */
public final class HttpOwner implements AutoCloseable {

    public boolean closed;

    public final DefaultSpecs client;

    public final ExecutorService executor;

    public HttpOwner() {
        HttpClientConfig spec = new HttpClientConfig();
        spec.callTimeoutDuration = HexDigits.toDuration(8L, TimeUnit.SECONDS);
        spec.connectTimeoutDuration = HexDigits.toDuration(8L, TimeUnit.SECONDS);
        DefaultSpecs client = new DefaultSpecs(spec);
        this.client = client;
        // close() hands its follow-up work to this executor instead of running it on the caller's
        // thread.
        this.executor = client.dispatcher.executorService();
    }

    /**
     * Synchronized with close(), so no call is created after the closed flag is set.
     */
    public final synchronized AsyncCall newCall(DrawableDelegate request) {
        if (this.closed) {
            throw new IllegalStateException("HTTP owner closed");
        }
        return new AsyncCall(this.client, request);
    }

    // Builds the call on a copy of the shared client with its own timeouts.
    public final synchronized AsyncCall newCallWithTimeouts(DrawableDelegate request, int callTimeoutMs, int connectTimeoutMs) {
        if (!this.closed) {
            HttpClientConfig spec = this.client.newBuilder();
            spec.callTimeoutDuration = HexDigits.toDuration(callTimeoutMs, TimeUnit.MILLISECONDS);
            spec.connectTimeoutDuration = HexDigits.toDuration(connectTimeoutMs, TimeUnit.MILLISECONDS);
            // These per-request copies never follow SSL redirects, unlike calls from newCall.
            spec.followSslRedirects = false;
            DefaultSpecs specClient = new DefaultSpecs(spec);
            return new AsyncCall(specClient, request);
        }
        throw new IllegalStateException("HTTP owner closed");
    }

    @Override // java.lang.AutoCloseable
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        // The flag is set before work is queued, so a second close() returns without queuing
        // again.
        this.closed = true;
        this.executor.execute(new DispatchRunnable2(this, 7));
    }
}
