package app.notch;

import java.io.IOException;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Reads with the declared type's adapter; writes a value whose class is more specific than the
 * declared type with the adapter of its runtime class.
 */
public final class RuntimeTypeWrapper extends TypeAdapter {
    public final Gson gson;
    public final TypeAdapter delegate;
    public final Type declaredType;

    public RuntimeTypeWrapper(Gson gson, TypeAdapter delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        TypeAdapter chosen = delegate;
        if (value != null && (declaredType == Object.class || declaredType instanceof Class)
                && value.getClass() != declaredType) {
            chosen = gson.getAdapter(value.getClass());
        }
        chosen.write(writer, value);
    }
}
