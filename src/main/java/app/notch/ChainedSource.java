package app.notch;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** Response body that keeps its call registered in AccountHttp until the body is closed. */
public final class ChainedSource extends ResponseBody {
    public final ResponseBody delegate;
    public final Call transform;
    public BufferedSource source;

    public ChainedSource(ResponseBody delegate, Call transform) {
        this.delegate = delegate;
        this.transform = transform;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                @Override
                public void close() throws IOException {
                    // The call is released even if closing the delegate throws.
                    try {
                        super.close();
                    } finally {
                        AccountHttp.release(transform);
                    }
                }
            });
        }
        return source;
    }
}
