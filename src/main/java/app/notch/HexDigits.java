package app.notch;

import java.io.IOException;
import java.net.Socket;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Shared helpers of the HTTP layer: hex digits, header checks, time zone, socket closing. */
public abstract class HexDigits {
    public static final byte[] emptyBytes = new byte[0];
    public static final byte[] DIGIT_BYTES = "0123456789abcdef".getBytes();
    /** Upper-case digits for percent-encoding. */
    public static final char[] hexChars = "0123456789ABCDEF".toCharArray();
    public static final TimeZone utc = TimeZone.getTimeZone("GMT");
    public static final String clientName = "OkHttp";

    /** Value of a hex digit, or -1 when c is not one. */
    public static int digitValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** Headers whose values must not show up in logs or messages. */
    public static boolean isSensitiveName(String name) {
        return "Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name) || "Set-Cookie".equalsIgnoreCase(name);
    }

    /** True when some element of first equals (by comparator) some element of second. */
    public static boolean intersect(String[] first, String[] second, Comparator<? super String> comparator) {
        if (first.length == 0 || second == null || second.length == 0) {
            return false;
        }
        for (String a : first) {
            for (String b : second) {
                if (comparator.compare(a, b) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A timeout in milliseconds; negative or too large durations are refused. */
    public static int toDuration(long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalStateException("timeout < 0");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException("timeout too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException("timeout too small.");
        return (int) millis;
    }

    public static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }
}
