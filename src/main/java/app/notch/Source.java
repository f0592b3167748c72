package app.notch;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;

/** A stream of bytes read into a Buffer; read returns the count read, or -1 at the end. */
public interface Source extends Closeable {
    long read(long byteCount, Buffer sink) throws IOException;

    Timeout timeout();

    @Override
    void close() throws IOException;
}
