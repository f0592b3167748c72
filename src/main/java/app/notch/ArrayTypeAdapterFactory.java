/*
 * Gson adapter factory for array types only, covering plain array classes and generic array types,
 * by resolving the component type and wrapping that type's adapter in an ArrayTypeAdapter.
 */
package app.notch;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public class ArrayTypeAdapterFactory implements TypeAdapterFactory {
    @Override // app.notch.TypeAdapterFactory
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        Type type = typeToken.getType();
        boolean z = type instanceof GenericArrayType;
        // A null result means the requested type is not an array and this factory does not handle
        // it.
        if (!z && (!(type instanceof Class) || !((Class) type).isArray())) {
            return null;
        }
        // For String[][] the component type is String[]; for a generic List<String>[] it is
        // List<String>.
        Type type2 = z ? ((GenericArrayType) type).getGenericComponentType() : ((Class) type).getComponentType();
        return new ArrayTypeAdapter(gson, gson.getAdapter(TypeToken.get(type2)), CookLauncherUtils.getRawClassFromType(type2));
    }
}
