package app.notch;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * A generic array type, compared by its component type with any other GenericArrayType.
 */
public final class ArrayTypeImpl implements GenericArrayType, Serializable {
    private static final long serialVersionUID = 0;

    public final Type componentType;

    public ArrayTypeImpl(Type componentType) {
        this.componentType = CookLauncherUtils.canonicalize(componentType);
    }

    @Override
    public Type getGenericComponentType() {
        return componentType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GenericArrayType && CookLauncherUtils.typesEqual(this, (GenericArrayType) other);
    }

    @Override
    public int hashCode() {
        return componentType.hashCode();
    }

    @Override
    public String toString() {
        return CookLauncherUtils.typeName(componentType) + "[]";
    }
}
