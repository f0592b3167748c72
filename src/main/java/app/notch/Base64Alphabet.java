package app.notch;

import java.nio.charset.StandardCharsets;

/**
 * The standard Base64 alphabet (RFC 4648), indexed by 6-bit value.
 */
public final class Base64Alphabet {
    public static final byte[] MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .getBytes(StandardCharsets.US_ASCII);

    private Base64Alphabet() {
    }
}
