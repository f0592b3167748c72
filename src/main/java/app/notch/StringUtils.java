package app.notch;

/**
 * Static string helpers with the behaviour of Kotlin's string functions (indexOf, isBlank, take,
 * trim) and of the shared prefix + value concatenation.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Index of needle in text from start, or -1; the mask names the defaulted Kotlin arguments. */
    public static int indexOfRange(String text, String needle, int start, int mask) {
        return text.indexOf(needle, (mask & 2) != 0 ? 0 : start);
    }

    /** Index of c in text from start, or -1; the mask names the defaulted Kotlin arguments. */
    public static int indexOfChar(String text, char c, int start, int mask) {
        return text.indexOf(c, (mask & 2) != 0 ? 0 : start);
    }

    public static boolean containsChar(String text, char c) {
        return text.indexOf(c) >= 0;
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /** At most the first maxLength characters. */
    public static String truncate(int maxLength, String text) {
        if (maxLength < 0) {
            throw new IllegalArgumentException("Requested character count " + maxLength + " is less than zero.");
        }
        return text.substring(0, Math.min(maxLength, text.length()));
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String withNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    private static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
