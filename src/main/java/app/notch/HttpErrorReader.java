/*
 * Builds a readable error message from an HTTP connection. readErrorBody returns null for a 2xx
 * status, and otherwise returns the URL, the status code and any error-stream text. close
 * disconnects the connection, so call it only after the message has been read.
 */
package app.notch;

import android.util.Log;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection connection) {
        this.connection = connection;
    }

    // Returns null for a 2xx response, else a message with the error body.
    public final String readErrorBody() {
        boolean isSuccess;
        try {
            // Integer division groups codes by their hundreds digit: 204/100 is 2, so success,
            // while 404/100 is 4. An IOException while reading the code counts as failure.
            isSuccess = this.connection.getResponseCode() / 100 == 2;
        } catch (IOException ignored) {
            isSuccess = false;
        }
        if (isSuccess) {
            return null;
        }
        try {
            // The response code is read a second time here; if that read throws, the catch below
            // returns the exception's message instead of the built text.
            StringBuilder sb = new StringBuilder("Unable to fetch " + this.connection.getURL() + ". Failed with " + this.connection.getResponseCode() + "\n");
            InputStream errorStream = this.connection.getErrorStream();
            if (errorStream == null) {
                return sb.toString();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder body = new StringBuilder();
            try {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // A newline is appended after every line, so the body always ends with one,
                    // even if the stream did not.
                    body.append(readLine).append('\n');
                }
            } finally {
                // Errors from close are swallowed, so a body that was read in full is still
                // returned.
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
            sb.append(body.toString());
            return sb.toString();
        } catch (IOException e) {
            Log.w("HttpErrorReader", "get error failed ", e);
            return e.getMessage();
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        this.connection.disconnect();
    }
}
