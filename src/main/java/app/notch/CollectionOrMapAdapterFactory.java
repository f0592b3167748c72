/*
 * Gson adapter factory with two modes chosen by kind: kind 0 builds adapters for Collection types,
 * and any other kind builds them for Map types. Each mode reads the element type, or the key and
 * value types, from the requested type's Collection or Map supertype. It wraps their Gson adapters
 * in RuntimeTypeWrapper and pairs them with an instance creator from the PlatformAdapter. A
 * requested type outside the mode's family gets null.
 */
package app.notch;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

public final class CollectionOrMapAdapterFactory implements TypeAdapterFactory {
    public final PlatformAdapter constructor;
    public final int kind;

    public CollectionOrMapAdapterFactory(PlatformAdapter platformAdapter, int i) {
        this.kind = i;
        this.constructor = platformAdapter;
    }

    @Override // app.notch.TypeAdapterFactory
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        // This is the element type when the collection is raw or its supertype is not
        // parameterized, so a raw ArrayList is read with Object elements.
        Type elementType = Object.class;
        switch (this.kind) {
            case 0:
                Class<Collection> cls = Collection.class;
                Class rawType = typeToken.getRawType();
                TypeAdapter typeAdapter = null;
                if (cls.isAssignableFrom(rawType)) {
                    Type collectionType = CookLauncherUtils.getSupertype(typeToken.getType(), rawType, Collection.class);
                    if (collectionType instanceof ParameterizedType) {
                        // Only the first type argument is read, because Collection has exactly
                        // one.
                        elementType = ((ParameterizedType) collectionType).getActualTypeArguments()[0];
                    }
                    TypeAdapter adapter = gson.getAdapter(TypeToken.get(elementType));
                    typeAdapter = new HierarchyTypeAdapter(new RuntimeTypeWrapper(gson, adapter, elementType), this.constructor.createInstanceCreator(typeToken, false));
                }
                return typeAdapter;
            default:
                Class<Map> mapClass = Map.class;
                Class mapRawType = typeToken.getRawType();
                TypeAdapter typeAdapter2 = null;
                if (mapClass.isAssignableFrom(mapRawType)) {
                    Type[] typeArr;
                    // Properties is always treated as a String-to-String map, regardless of the
                    // Object parameters it inherits from Hashtable.
                    if (Properties.class.isAssignableFrom(mapRawType)) {
                        typeArr = new Type[]{String.class, String.class};
                    } else {
                        Type supertype = CookLauncherUtils.getSupertype(typeToken.getType(), mapRawType, Map.class);
                        if (supertype instanceof ParameterizedType) {
                            typeArr = ((ParameterizedType) supertype).getActualTypeArguments();
                        } else {
                            // Raw or unparameterized maps fall back to Object keys and Object
                            // values.
                            typeArr = new Type[]{Object.class, Object.class};
                        }
                    }
                    Type keyType = typeArr[0];
                    Type valueType = typeArr[1];
                    // Boolean keys use BOOLEAN_AS_STRING, which reads and writes booleans as JSON
                    // strings, matching JSON object member names being strings.
                    TypeAdapter keyTypeAdapter = (keyType != boolean.class && keyType != Boolean.class) ? gson.getAdapter(TypeToken.get(keyType)) : TypeAdapters.BOOLEAN_AS_STRING;
                    RuntimeTypeWrapper keyWrapper = new RuntimeTypeWrapper(gson, keyTypeAdapter, keyType);
                    TypeAdapter valueAdapter = gson.getAdapter(TypeToken.get(valueType));
                    RuntimeTypeWrapper valueWrapper = new RuntimeTypeWrapper(gson, valueAdapter, valueType);
                    PlatformAdapter platformAdapter = this.constructor;
                    typeAdapter2 = new MapTypeAdapter(this, keyWrapper, valueWrapper, platformAdapter.createInstanceCreator(typeToken, false));
                }
                return typeAdapter2;
        }
    }
}
