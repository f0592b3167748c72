/*
 * Gives Gson one fixed adapter whenever the requested raw type is exactly either of two classes.
 * For any other type it returns null, so Gson moves on to its other factories.
 */
package app.notch;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AdapterFactory implements TypeAdapterFactory {
    public final Class rawType;
    public final Class targetType;
    public final TypeAdapter adapter;

    public AdapterFactory(Class rawType, Class targetType, TypeAdapter adapter) {
        this.rawType = rawType;
        this.targetType = targetType;
        this.adapter = adapter;
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        Class<?> rawType = typeToken.getRawType();
        // This is an identity comparison, so subclasses of either class do not match.
        if (rawType == this.rawType || rawType == this.targetType) {
            return this.adapter;
        }
        return null;
    }

    @Override
    public final String toString() {
        return "Factory[type=" + this.targetType.getName() + "+" + this.rawType.getName() + ",adapter=" + this.adapter + "]";
    }
}
