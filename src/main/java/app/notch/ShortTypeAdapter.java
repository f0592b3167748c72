/*
 * Gson adapter that reads and writes JSON numbers as short values, with JSON null mapped to null
 * in both directions.
 */
package app.notch;

import java.io.IOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class ShortTypeAdapter extends TypeAdapter {

    @Override
    public final Object read(final JsonReader reader) throws IOException {
        // the NULL token marks a JSON null
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            int intValue;
            try {
                // A number nextInt rejects, such as 1.5, surfaces as an AppException.
                intValue = reader.nextInt();
            } catch (final NumberFormatException e) {
                throw new AppException(e);
            }
            // Accepts -32768 through 65535; values above 32767 wrap in the cast, so 65535 reads as
            // -1 and 40000 as -25536.
            if (intValue > 65535 || intValue < -32768) {
                throw new AppException("Lossy conversion from " + intValue + " to short; at path " + reader.getPath(true));
            }
            return (short) intValue;
        }
    }

    @Override
    public final void write(final JsonWriter out, final Object value) throws IOException {
        final Number dataValue = (Number) value;
        if (dataValue == null) {
            out.nullValue();
        } else {
            // Larger numbers are narrowed by shortValue before writing.
            out.value(dataValue.shortValue());
        }

    }

}
