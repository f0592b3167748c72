package app.notch;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads a JSON array into a Java array of the component type and writes each element back with
 * the component's adapter, wrapped so a subclass value uses its runtime type's adapter.
 */
public final class ArrayTypeAdapter extends TypeAdapter {
    public final Class componentType;
    public final TypeAdapter componentAdapter;

    public ArrayTypeAdapter(Gson gson, TypeAdapter componentAdapter, Class componentType) {
        this.componentAdapter = new RuntimeTypeWrapper(gson, componentAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        // A token kind of 9 is a JSON null, read as a null array.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ArrayList list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(componentAdapter.read(reader));
        }
        reader.endArray();
        int size = list.size();
        // Primitive component types need Array.set, which unboxes each element.
        if (componentType.isPrimitive()) {
            Object array = Array.newInstance(componentType, size);
            for (int i = 0; i < size; i++) {
                Array.set(array, i, list.get(i));
            }
            return array;
        }
        return list.toArray((Object[]) Array.newInstance(componentType, size));
    }

    @Override
    public final void write(JsonWriter writer, Object array) throws IOException {
        if (array == null) {
            writer.nullValue();
            return;
        }
        writer.beginArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            componentAdapter.write(writer, Array.get(array, i));
        }
        writer.endArray();
    }
}
