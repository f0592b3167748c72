package app.notch;

import java.util.regex.Pattern;

/**
 * The parts of a cookie expiry date (RFC 6265 date tokens) that CookLauncherUtils.parseDate
 * matches one token at a time. MONTH_PATTERN's text also serves as the month-name table: a
 * month's index in it divided by 4 is its number (jan 1 .. dec 12).
 */
public final class DatePatterns {
    public static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
    public static final Pattern MONTH_PATTERN =
            Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    public static final Pattern DAY_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    public static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");

    private DatePatterns() {
    }
}
