/*
 * Gson adapter converting an AtomicIntegerArray to and from a flat JSON array of ints. It reads
 * into a temporary list first because the element count is only known after the closing bracket.
 */
package app.notch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class AtomicIntegerArrayAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        ArrayList list = new ArrayList();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            try {
                list.add(
                        Integer.valueOf(jsonReader.nextInt()));
            } catch (NumberFormatException e) {
                // nextInt rejects non-integral or out-of-range numbers, e.g. [1, 2.5] fails on
                // 2.5, and that failure is rethrown as AppException.
                throw new AppException(e);
            }
        }
        jsonReader.endArray();
        int length = list.size();
        AtomicIntegerArray array = new AtomicIntegerArray(
                length);
        for (int i = 0; i < length; i++) {
            array.set(i, ((Integer) list.get(i)).intValue());
        }
        return array;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        AtomicIntegerArray value = (AtomicIntegerArray) obj;
        jsonWriter.beginArray();
        int length = value.length();
        for (int i = 0; i < length; i++) {
            // Elements are written in index order, so read rebuilds an array with the same layout.
            jsonWriter.value(value.get(i));
        }
        jsonWriter.endArray();
    }
}
