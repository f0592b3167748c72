/*
 * Gson TypeAdapter that reads and writes Date values as JSON strings. The constructor builds an
 * ordered list of formats: a US-locale medium date-time format, a default-locale one only when the
 * default locale is not US, and, when JavaVersionInfo reports major version 9 or higher, a US
 * SimpleDateFormat. Reading tries each format in list order and falls back to IsoDateParser,
 * throwing AppException with the JSON path when all of them fail. Writing always uses the first,
 * US, format. Both directions lock on the list because DateFormat instances are not thread-safe.
 */
package app.notch;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public final class DefaultDateTypeAdapter extends TypeAdapter {
    public static final DateTypeAdapterFactory FACTORY = new DateTypeAdapterFactory();
    public final ArrayList dateFormats;
    public final CallKeywords policy;

    public DefaultDateTypeAdapter() {
        super();
        this.dateFormats = new ArrayList();
        this.policy = CallKeywords.variant11;
        Locale locale = Locale.US;
        // Both arguments are DateFormat.MEDIUM, for the date part and the time part. This US
        // format stays at index 0, so write output does not depend on the device locale.
        DateFormat defaultFormat = DateFormat.getDateTimeInstance(2, 2, locale);
        this.dateFormats.add(defaultFormat);
        if (!Locale.getDefault().equals(locale)) {
            defaultFormat = DateFormat.getDateTimeInstance(2, 2);
            this.dateFormats.add(defaultFormat);
        }
        // Added last, so it is tried only after the locale formats have failed to parse.
        if (JavaVersionInfo.majorVersion >= 9) {
            String pattern = "MMM d, yyyy" + " " + "h:mm:ss a";
            DateFormat customFormat = new SimpleDateFormat(pattern, locale);
            this.dateFormats.add(customFormat);
        }
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        Date date = null;
        // A NULL token is consumed with nextNull and read as a null Date.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            String dateString = reader.nextString();
            ArrayList formats = this.dateFormats;
            // One lock on the shared list covers every format, because parse mutates each
            // DateFormat's internal calendar.
            synchronized (formats) {
                TimeZone originalTimeZone;
                Iterator ite = this.dateFormats.iterator();
                while (ite.hasNext()) {
                    DateFormat format = (DateFormat) ite.next();
                    // Parsing a string that carries a zone can change the format's time zone.
                    // Restoring it in the finally block, whether or not parsing succeeded, keeps
                    // later reads and writes in the original zone.
                    originalTimeZone = format.getTimeZone();
                    try {
                        date = format.parse(dateString);
                        // The first format that parses wins, so list order decides which reading
                        // an ambiguous string gets.
                        break;
                    } catch (ParseException e) {
                        /* 回退 */
                    } finally {
                        format.setTimeZone(originalTimeZone);
                    }
                }
            }
            // none of the formats matched: try ISO 8601
            if (date == null) {
                try {
                    // The ISO fallback runs outside the lock because it uses no shared format. The
                    // ParsePosition starts at index 0 so the whole string is parsed.
                    date = IsoDateParser.parse(dateString, new ParsePosition(0));
                } catch (ParseException e) {
                    String error = "Failed parsing '" + dateString + "' as Date; at path "
                            + reader.getPath(true);
                    throw new AppException(error, e);
                }
            }
            this.policy.getClass();
            return date;
        }
    }

    @Override
    public final void write(JsonWriter writer, Object object) throws IOException {
        Date midnight = (Date) object;
        if (midnight == null) {
            writer.nullValue();
        } else {
            // The format is taken before the lock, but the call to format happens inside it, just
            // as read's parse calls do.
            DateFormat formatter = (DateFormat) this.dateFormats.get(0);
            ArrayList formats = this.dateFormats;
            String formatted;
            synchronized (formats) {
                formatted = formatter.format(midnight);
            }
            writer.value(formatted);
        }
    }

    @Override
    public final String toString() {
        DateFormat formatter = (DateFormat) this.dateFormats.get(0);
        // For a SimpleDateFormat the pattern is shown; any other DateFormat shows its class simple
        // name.
        boolean defaultLoc = formatter instanceof SimpleDateFormat;
        if (defaultLoc) {
            String pattern = ((SimpleDateFormat) formatter).toPattern();
            return "DefaultDateTypeAdapter(" + pattern + ")";
        } else {
            String typeName = formatter.getClass().getSimpleName();
            return "DefaultDateTypeAdapter(" + typeName + ")";
        }
    }
}
