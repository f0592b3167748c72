/*
 * Contract for building a Gson TypeAdapter for a requested type; the factories here return null
 * for types they do not handle.
 */
package app.notch;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    public abstract TypeAdapter create(Gson gson, TypeToken typeToken);
}
