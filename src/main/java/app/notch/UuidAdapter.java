/*
 * Gson type adapter that maps UUID values to and from their standard string form, with JSON null
 * standing for a null UUID in both directions.
 */
package app.notch;

import java.io.IOException;
import java.util.UUID;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonSyntaxException;

public class UuidAdapter extends TypeAdapter {
   @Override
   public final Object read(JsonReader reader) throws IOException {
         // A NULL token is consumed with nextNull and read as a null UUID.
         if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
         } else {
            String text = reader.nextString();

            try {
               return UUID.fromString(text);
            } catch (IllegalArgumentException e) {
               // Malformed text becomes a JsonSyntaxException that names the text and the reader's
               // previous path, with the parse error kept as the cause.
               throw new JsonSyntaxException(
                  ResourceUtils.buildString("Failed parsing '", text, "' as UUID; at path ")
                     .append(reader.getPreviousPath())
                     .toString(),
                  e);
            }
         }
   }

   @Override
   public final void write(JsonWriter writer, Object value) throws IOException {
      UUID uuid = (UUID)value;
      String text;
      // A null UUID passes null to writer.value, which writes a JSON null.
      if (uuid == null) {
         text = null;
      } else {
         text = uuid.toString();
      }

      writer.value(text);
   }
}
