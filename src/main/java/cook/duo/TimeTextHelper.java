package cook.duo;

/** Splits a clock text such as "12:34" into its hours and minutes for the two-line clock. */
public final class TimeTextHelper {
    private TimeTextHelper() {
    }

    /**
     * Returns {hours, minutes}, split at the first colon, or null when the text has no colon or
     * either side is blank.
     */
    public static String[] splitTime(String time) {
        if (time == null) {
            return null;
        }
        int colon = time.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String hours = time.substring(0, colon).trim();
        String minutes = time.substring(colon + 1).trim();
        if (hours.isEmpty() || minutes.isEmpty()) {
            return null;
        }
        return new String[]{hours, minutes};
    }
}
