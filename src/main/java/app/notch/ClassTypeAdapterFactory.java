/*
 * Decides, for each type Gson asks about, whether to serve it with the stored adapter. In mode 0
 * only an exact raw-type match gets the adapter itself. In every other mode any subtype of the
 * stored class gets a HierarchyTypeAdapter built from this factory and the requested raw type. A
 * null return declines the type.
 */
package app.notch;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class ClassTypeAdapterFactory
    implements TypeAdapterFactory {
    /**
     * 0 means exact class match; any other value means match the class and all its subtypes.
     * toString uses the same split to label the factory.
     */
    public final int matchMode;
    public final Class type;
    public final TypeAdapter adapter;

    public ClassTypeAdapterFactory(Class type, TypeAdapter adapter, int matchMode) {
        this.matchMode = matchMode;
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        switch (matchMode) {
            case 0:
                Class rawType = typeToken.getRawType();
                return rawType == type ? adapter : null;
            default:
                rawType = typeToken.getRawType();
                // For example, with type Number in hierarchy mode, a request for Integer is
                // wrapped, while a request for String returns null.
                return type.isAssignableFrom(rawType)
                    ? new HierarchyTypeAdapter(this, rawType)
                    : null;
        }
    }

    @Override
    public final String toString() {
        switch (matchMode) {
            case 0:
                return "Factory[type=" + type.getName() + ",adapter=" + adapter + "]";
            default:
                return "Factory[typeHierarchy=" + type.getName() + ",adapter=" + adapter + "]";
        }
    }
}
