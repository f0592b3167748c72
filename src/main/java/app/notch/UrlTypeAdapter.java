/*
 * Converts java.net.URL to and from JSON strings for Gson. Reading maps a JSON null, and also the
 * string "null", to a null URL; any other string goes to the URL constructor, whose
 * MalformedURLException is an IOException and propagates. Writing emits the external form, or a
 * JSON null.
 */
package app.notch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class UrlTypeAdapter extends TypeAdapter<URL> {
    @Override
    public final URL read(JsonReader jsonReader) throws IOException {
        // JsonToken.NULL marks a JSON null token
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        } else {
            String nextString = jsonReader.nextString();
            if (nextString.equals("null")) {
                return null;
            }
            return new URL(nextString);
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, URL url) throws IOException {
        jsonWriter.value(url == null ? null : url.toExternalForm());
    }
}
