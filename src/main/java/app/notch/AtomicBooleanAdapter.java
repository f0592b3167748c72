/*
 * Gson adapter that writes an AtomicBoolean as a plain JSON boolean and reads one back into a new
 * AtomicBoolean; nextBoolean throws on JSON null or any non-boolean token.
 */
package app.notch;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class AtomicBooleanAdapter extends TypeAdapter
{
    @Override
    public final Object read(final JsonReader jsonReader) throws IOException {
        return new AtomicBoolean(jsonReader.nextBoolean());
    }
    
    @Override
    public final void write(final JsonWriter jsonWriter, final Object atomicBoolean) throws IOException {
        jsonWriter.value(((AtomicBoolean)atomicBoolean).get());
    }
}
