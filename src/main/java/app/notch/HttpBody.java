package app.notch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Response body read from an open connection; it can be read once. */
public final class HttpBody {
    public final HttpURLConnection connection;
    public final InputStream stream;

    public HttpBody(HttpURLConnection connection, InputStream stream) {
        this.connection = connection;
        this.stream = stream;
    }

    public InputStream byteStream() {
        return stream;
    }

    /** Reads the rest of the body as UTF-8 text and closes it. */
    public String string() throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            close();
        }
    }

    public void close() {
        try {
            stream.close();
        } catch (IOException ignored) {
            // the connection is released below either way
        }
        connection.disconnect();
    }
}
