package app.notch;

import java.io.Closeable;
import java.io.IOException;

/** A stream of bytes read into a Buffer2; read returns the count read, or -1 at the end. */
public interface Source extends Closeable {
    long read(long byteCount, Buffer2 sink) throws IOException;

    Timeout timeout();

    @Override
    void close() throws IOException;
}
