/*
 * Converts Boolean values to and from JSON: reading picks one of three paths from the reader's
 * token code, and writing emits either null or the literal text true or false.
 */
package app.notch;

import java.io.IOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class BooleanTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader jsonReader) {
        int token = jsonReader.E();
        // For this token code the value is consumed and null is returned.
        if (token == 9) {
            jsonReader.A();
            return null;
        }
        if (token == 6) {
            // The token's text is parsed, so any text other than "true" (in any case) gives false.
            return Boolean.parseBoolean(jsonReader.C());
        }
        return Boolean.valueOf(jsonReader.u());
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        Boolean bool = (Boolean) obj;
        if (bool == null) {
            jsonWriter.r();
            return;
        }
        jsonWriter.B();
        jsonWriter.a();
        // Writes straight to the underlying writer after the two preparing calls above.
        jsonWriter.d.write(bool.booleanValue() ? "true" : "false");
    }
}
