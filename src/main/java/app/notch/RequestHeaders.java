package app.notch;

import java.util.Arrays;

/** Request headers as alternating names and values; equal when they hold the same pairs in order. */
public final class RequestHeaders {
    /** No headers; the key of a plain image URL. */
    public static final RequestHeaders DEFAULT = new RequestHeaders(new String[0]);

    public final String[] headers;

    public RequestHeaders(String[] namesAndValues) {
        this.headers = namesAndValues;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestHeaders && Arrays.equals(headers, ((RequestHeaders) other).headers);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(headers);
    }
}
